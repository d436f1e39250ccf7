package com.xiaomi.mgp.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.a.a.d.BaseResp;
import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * WeChat starts this activity with its answer. A sign-in answer goes to the registered
 * WXHelperUserListener, a payment answer to the WXHelperPayListener; then it finishes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResp resp = MiGameSdk.getInstance().getIwxapi() == null ? null
                : MiGameSdk.getInstance().getIwxapi().a(getIntent());
        Log.d("MiGameSDK", "WeChat answer: " + resp);
        if (resp instanceof com.tencent.a.a.d.c_2.b_2) {
            WXHelperUserListener listener = MiGameSdk.getInstance().getWxHelperUserListener();
            if (listener != null) {
                listener.onWXLoginCompleted((com.tencent.a.a.d.c_2.b_2) resp);
            }
        } else if (resp instanceof com.tencent.a.a.e.c_2) {
            WXHelperPayListener listener = MiGameSdk.getInstance().getWxHelperPayListener();
            if (listener != null) {
                listener.onWXPayCompleted((com.tencent.a.a.e.c_2) resp);
            }
        }
        finish();
    }
}
