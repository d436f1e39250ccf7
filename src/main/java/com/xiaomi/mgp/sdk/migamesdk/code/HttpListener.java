/*
 * Callback pair through which HttpSender reports a request's outcome on the caller's thread.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import org.json.JSONObject;

public interface HttpListener {
    void onFailed(int rspCode, String msg);

    void onSuccess(int rspCode, JSONObject data, String msg);
}
