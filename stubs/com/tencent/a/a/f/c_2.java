/*
 * Stand-in for the WeChat open SDK's API object for one WeChat app id. WeChat counts as installed
 * when its package (com.tencent.mm) is on the device. A request goes out to WeChat as an intent;
 * WeChat answers with an intent to the app's entry activity, which reads it with a(Intent).
 */
package com.tencent.a.a.f;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.a.a.d.BaseReq;
import com.tencent.a.a.d.BaseResp;

public class c_2 {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private final Context context;
    private final String appId;

    public c_2(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * Whether WeChat is installed.
     */
    public boolean a() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends a request to WeChat. False when WeChat is not installed.
     */
    public boolean a(BaseReq req) {
        if (!a()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent("com.tencent.mm.opensdk.action.REQUEST");
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtras(bundle);
        intent.putExtra("_wxapi_command_type", req.type());
        intent.putExtra("_wxapi_appid", appId);
        intent.putExtra("_wxapi_caller_package", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Reads WeChat's answer from the intent it sent: a sign-in or a payment answer, or null when
     * the intent carries none.
     */
    public BaseResp a(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null) {
            return null;
        }
        BaseResp resp;
        switch (bundle.getInt("_wxapi_command_type")) {
            case 1:
                resp = new com.tencent.a.a.d.c_2.b_2();
                break;
            case 5:
                resp = new com.tencent.a.a.e.c_2();
                break;
            default:
                return null;
        }
        resp.fromBundle(bundle);
        return resp;
    }
}
