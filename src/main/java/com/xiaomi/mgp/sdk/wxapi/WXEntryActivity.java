/*
 * Receives WeChat's callback Intent and passes it to the IWXAPI held by MiGameSdk, which parses it
 * and calls onResp. The activity shows nothing and finishes in onCreate. If MiGameSdk.init has not
 * yet created the API object, the Intent is not handled. onResp picks the listener by the answer's
 * class; an answer of any other type, or one with no listener set, is only logged.
 */
package com.xiaomi.mgp.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * WeChat starts this activity with its answer. A sign-in answer goes to the registered
 * WXHelperUserListener, a payment answer to the WXHelperPayListener; then it finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MiGameSdk.getInstance().getIwxapi() != null) {
            MiGameSdk.getInstance().getIwxapi().handleIntent(getIntent(), this);
        }
        // Runs whether or not the Intent was handled, so the activity closes straight away in
        // either case.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("MiGameSDK", "WeChat answer: type " + resp.getType() + ", errCode " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            WXHelperUserListener listener = MiGameSdk.getInstance().getWxHelperUserListener();
            if (listener != null) {
                listener.onWXLoginCompleted((SendAuth.Resp) resp);
            }
        } else if (resp instanceof PayResp) {
            WXHelperPayListener listener = MiGameSdk.getInstance().getWxHelperPayListener();
            if (listener != null) {
                listener.onWXPayCompleted((PayResp) resp);
            }
        }
    }
}
