package com.xiaomi.mgp.sdk.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Receives WeChat's answer to a sign-in request.
 */
public interface WXHelperUserListener {
    void onWXLoginCompleted(SendAuth.Resp result);
}
