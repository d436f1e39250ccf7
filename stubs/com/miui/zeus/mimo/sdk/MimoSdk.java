/*
 * Stand-in for the Mimo ad SDK (not served by any registry). init succeeds for a context and a
 * non-empty app id, and fails otherwise; no ad server is contacted.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    public static void init(Context context, String appId, String appKey, String appToken, IMimoSdkListener listener) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            listener.onSdkInitSuccess();
        } else {
            listener.onSdkInitFailed();
        }
    }
}
