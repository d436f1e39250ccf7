/*
 * Stand-in for the WeChat open SDK: an answer from WeChat, read from the intent that WeChat sends
 * to the app's entry activity. a is the error code (0 ok, -2 cancelled, -4 denied), b the error
 * text.
 */
package com.tencent.a.a.d;

import android.os.Bundle;

public abstract class BaseResp {
    public int a;
    public String b;

    public void fromBundle(Bundle bundle) {
        a = bundle.getInt("_wxapi_baseresp_errcode");
        b = bundle.getString("_wxapi_baseresp_errstr");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errCode=" + a + ", errStr=" + b + "}";
    }
}
