/*
 * Carries one payment order as a Parcelable, so it can travel in an Intent or Bundle and be
 * rebuilt in another component. The game fills the fields through the setters. The parcel
 * constructor and writeToParcel move all ten fields in one fixed sequence of string, long and int
 * values. Nothing is checked: each setter stores its argument unchanged, null included, and each
 * getter returns what was stored or read.
 */
package com.xiaomi.mgp.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order. The game fills the product, the money (a string in fen: "1999" is 19.99
 * yuan) and its own cpOrderId and cpTransparent; the SDK adds the server's orderId, createtime and
 * extension and the pay channel once the order is created.
 */
public class MiGameOrder implements Parcelable {
    private String productId;
    private String productName;
    private String productDesc;
    private String money;
    private String cpOrderId;
    private String cpTransparent;
    private String orderId;
    /**
     * A primitive, so an order that never got a time parcels and reads back as 0, not null.
     */
    private long createtime;
    private String extension;
    /**
     * Also 0 until it is set, since an int cannot be null.
     */
    private int channelId;

    /**
     * Android finds this static field by name to rebuild orders from a Parcel. newArray supplies
     * the typed array needed when an array of orders is read back.
     */
    public static final Creator<MiGameOrder> CREATOR = new Creator<MiGameOrder>() {
        @Override
        public MiGameOrder createFromParcel(Parcel parcel) {
            return new MiGameOrder(parcel);
        }

        @Override
        public MiGameOrder[] newArray(int size) {
            return new MiGameOrder[size];
        }
    };

    public MiGameOrder() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MiGameOrder(Parcel parcel) {
        // A Parcel keeps no field names, only values in sequence. Adding or moving a field on one
        // side alone shifts every later value, so createtime, for example, would be read from the
        // bytes of a string.
        this.productId = parcel.readString();
        this.productName = parcel.readString();
        this.productDesc = parcel.readString();
        this.money = parcel.readString();
        this.cpOrderId = parcel.readString();
        this.cpTransparent = parcel.readString();
        this.orderId = parcel.readString();
        this.createtime = parcel.readLong();
        this.extension = parcel.readString();
        this.channelId = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because the order holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString accepts null, so string fields that were never set come back as null after
        // the round trip.
        parcel.writeString(this.productId);
        parcel.writeString(this.productName);
        parcel.writeString(this.productDesc);
        parcel.writeString(this.money);
        parcel.writeString(this.cpOrderId);
        parcel.writeString(this.cpTransparent);
        parcel.writeString(this.orderId);
        parcel.writeLong(this.createtime);
        parcel.writeString(this.extension);
        parcel.writeInt(this.channelId);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Stored as given, with no check that it is a whole number of fen.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpTransparent() {
        return cpTransparent;
    }

    public void setCpTransparent(String cpTransparent) {
        this.cpTransparent = cpTransparent;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
