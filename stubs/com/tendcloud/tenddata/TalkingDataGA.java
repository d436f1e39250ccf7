/*
 * Stand-in for the TalkingData game analytics SDK (not served by any registry). Nothing is sent:
 * each event is recorded in the log under the tag "TalkingDataGA", and the device id is made once
 * and kept in this app's preferences, so it stays the same across calls and runs.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
    static final String TAG = "TalkingDataGA";
    private static Context sContext;

    public static void init(Context context, String appId, String channelId) {
        sContext = context.getApplicationContext();
        Log.i(TAG, "init appId=" + appId + " channel=" + channelId);
    }

    /**
     * An event without a name is dropped, as the analytics server would drop it.
     */
    public static void onEvent(String eventId, Map<String, Object> eventData) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Log.i(TAG, "onEvent " + eventId + " " + eventData);
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("deviceId", deviceId).commit();
        }
        return deviceId;
    }
}
