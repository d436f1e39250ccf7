/*
 * Parcelable holder for a user's visitor flag, channel, app and user ids, token and its
 * description, handed to the MIListener login, bind and switch callbacks. Being Parcelable lets it
 * travel through Android Parcels, with the layout fixed by writeToParcel and the Parcel
 * constructor together.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息类
 */
public class MIUserInfo implements Parcelable {
    //用户类型
    private int visitorFlag;
    //渠道号
    private int channelId;
    //游戏ID
    private long appId;
    //用户ID
    private long userId;
    //用户认证码
    private String token;
    //用户认证码类型描述文字
    private String desc;

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel hands off to the
     * protected constructor.
     */
    public static final Creator<MIUserInfo> CREATOR = new Creator<MIUserInfo>() {
        @Override
        public MIUserInfo createFromParcel(Parcel in) {
            return new MIUserInfo(in);
        }

        @Override
        public MIUserInfo[] newArray(int size) {
            return new MIUserInfo[size];
        }
    };

    public MIUserInfo() {
    }

    protected MIUserInfo(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them (int, int, long,
        // long, String, String); adding or reordering a field means changing both methods
        // together, or values shift into the wrong fields.
        visitorFlag = in.readInt();
        channelId = in.readInt();
        appId = in.readLong();
        userId = in.readLong();
        token = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visitorFlag);
        dest.writeInt(channelId);
        dest.writeLong(appId);
        dest.writeLong(userId);
        dest.writeString(token);
        dest.writeString(desc);
    }

    public long getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDesc() {
        return desc;
    }

    public String getToken() {
        return token;
    }


    public long getUserId() {
        return userId;
    }

    /**
     * 获取用户登录模式（游客、登录）
     */
    public int getVisitorFlag() {
        // Returned as stored; this class defines no constants for the flag's values.
        return visitorFlag;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVisitorFlag(int visitorFlag) {
        this.visitorFlag = visitorFlag;
    }

    @Override
    public String toString() {
        return "MIUserInfo{" +
                "visitorFlag=" + visitorFlag +
                ", channelId=" + channelId +
                ", appId=" + appId +
                ", userId=" + userId +
                ", token='" + token + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
