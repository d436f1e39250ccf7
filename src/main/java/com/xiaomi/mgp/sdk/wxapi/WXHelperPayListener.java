package com.xiaomi.mgp.sdk.wxapi;

import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Receives WeChat's answer to a payment request.
 */
public interface WXHelperPayListener {
    void onWXPayCompleted(PayResp rsp);
}
