package com.xiaomi.mgp.sdk.wxapi;

import com.tencent.a.a.e.c_2;

/**
 * Receives WeChat's answer to a payment request.
 */
public interface WXHelperPayListener {
    void onWXPayCompleted(c_2 rsp);
}
