package com.xiaomi.mgp.sdk.wxapi;

import com.tencent.a.a.d.c_2;

/**
 * Receives WeChat's answer to a sign-in request.
 */
public interface WXHelperUserListener {
    void onWXLoginCompleted(c_2.b_2 result);
}
