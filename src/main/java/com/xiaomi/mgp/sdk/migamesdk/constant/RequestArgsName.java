/*
 * Key names for the request parameters that the comment below marks as required on every request:
 * app id, payload, nonce, SDK version, signature and timestamp.
 */
package com.xiaomi.mgp.sdk.migamesdk.constant;

public class RequestArgsName {

    // 下列为公共必须请求参数
    public static final String APPID = "appid";
    public static final String DATA = "data";
    public static final String NONCE = "nonce";
    public static final String SDKVERSION = "sdkVersion";
    public static final String SIGN = "sign";
    public static final String TIMESTAME = "timestamp";
}
