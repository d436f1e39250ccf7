/*
 * Carries the details of a payment (channel, creation time, order, product and description) as a
 * mutable bean. It can cross component or process boundaries through Android's Parcel.
 * writeToParcel and the Parcel constructor form a pair that must handle the six fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.os.Parcel;
import android.os.Parcelable;

public class MIPayInfo implements Parcelable {
    private int channelId;
    private long createtime;
    private String desc;
    private String orderId;
    private String productId;
    private String productName;
    /**
     * createFromParcel and newArray, the two methods Parcelable requires, delegate to the helper
     * methods above them. Those helpers call the Parcel constructor and allocate an array of
     * nulls.
     */
    public static final Creator<MIPayInfo> CREATOR = new Creator<MIPayInfo>() {
        public MIPayInfo createPayInfo(Parcel parcel) {
            return new MIPayInfo(parcel);
        }

        public MIPayInfo[] createPayInfoArray(int size) {
            return new MIPayInfo[size];
        }

        public MIPayInfo createFromParcel(Parcel parcel) {
            return this.createPayInfo(parcel);
        }

        public MIPayInfo[] newArray(int size) {
            return this.createPayInfoArray(size);
        }
    };

    public MIPayInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: the int, the long, then orderId, productId,
     * productName and desc. So desc comes last although it is declared third. Changing one order
     * without the other shifts every later string into the wrong field.
     */
    protected MIPayInfo(Parcel parcel) {
        this.channelId = parcel.readInt();
        this.createtime = parcel.readLong();
        this.orderId = parcel.readString();
        this.productId = parcel.readString();
        this.productName = parcel.readString();
        this.desc = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.channelId);
        parcel.writeLong(this.createtime);
        parcel.writeString(this.orderId);
        parcel.writeString(this.productId);
        parcel.writeString(this.productName);
        parcel.writeString(this.desc);
    }
}
