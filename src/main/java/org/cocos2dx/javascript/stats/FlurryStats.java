/*
 * Starts a statistics setup with MIConst.FlurryAPIKey and converts JSON event strings into a
 * string map. Both methods catch their own exceptions and write the message to disk through
 * MIUtils instead of throwing.
 */
package org.cocos2dx.javascript.stats;

import android.util.Log;

import com.flurry.android.c_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.MIUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FlurryStats {

    public static void initStats(final AppActivity activity){
        try{
            c_2.a("SHA256userID");
            new c_2.a_2()
                    .a(true)
                    .b(true)
                    .a(10000L)
                    .a(2)
                    .a(activity, MIConst.FlurryAPIKey);
        } catch (Exception e) {
            MIUtils.writeToDisk("initFlurryData Exception:"+e.getMessage());
        }
    }

    public static void sendStatics(String eventValue){
        try {
            Log.v(MIConst.compositeTag,"eventValue:" + eventValue);
            Map<String, String> statsInfo = new HashMap<String, String>();
            try {
                // Each value is stored as a string by optString, so {"level":3} gives level mapped
                // to "3"; malformed JSON prints a stack trace and leaves the map empty.
                JSONObject info = new JSONObject(eventValue);
                Iterator<String> iterator = info.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    statsInfo.put(key,info.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            MIUtils.writeToDisk("initFlurryStats customStats Ecception:"+e.getMessage());
        }
    }
}
