/*
 * Game-facing result callbacks: each SDK operation reports an int code together with a message,
 * user info or payment info.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

public interface MIListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, MIUserInfo userinfo);

    void onBindResult(int code, MIUserInfo userinfo);

    void onSwitchResult(int code, MIUserInfo userinfo);

    void onPayResult(int code, MIPayInfo payInfo);

    void onSubscribeResult(int code, String msg);

    void onUnsubscribeResult(int code, String msg);
}
