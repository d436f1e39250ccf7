/*
 * Wraps the TalkingData game-analytics SDK: starting it with the app ID and channel from MIConst,
 * forwarding JSON-encoded events, and using the device ID as the account. Each method catches any
 * exception and logs its message to disk through MIUtils.writeToDisk instead of throwing it to the
 * caller.
 */
package org.cocos2dx.javascript.stats;

import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.MIUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkingDataStats{
    public static void initStats(AppActivity context) {
        try {
            TalkingDataGA.init(context, MIConst.TalkingDataAPPID, MIConst.TalkingDataChannelId);
        } catch (Exception e) {
            MIUtils.writeToDisk("initTalkingData Exception:" + e.getMessage());
        }
    }
    public static void sendStatics(String json) {
        try {
            Log.v(MIConst.compositeTag, "eventValue:"+json);
            Map eventMap = new HashMap<>();
            try {
                JSONObject jsonObj = new JSONObject(json);
                Iterator<String> keys = jsonObj.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // optString turns every value into text, so numbers and nested objects reach
                    // the SDK as strings.
                    eventMap.put(key,jsonObj.optString(key));
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and the event is still sent, with an empty map
                // and a null type.
                e.printStackTrace();
            }
            // The event is sent before the level is parsed, so a missing or non-numeric "lever"
            // still records it; parseInt then throws, and the outer catch logs the error.
            TalkingDataGA.onEvent((String) eventMap.get("type"), eventMap);
            // the "lever" field carries the player's level
            int level = Integer.parseInt((String) eventMap.get("lever"));
            if(level>0)TDGAAccount.getTDGAccount(TalkingDataGA.getContext()).setLevel(level);
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats customStats Ecception:" + e.getMessage());
        }
    }
    public static void setUserInfo(){
        try {
            String account = TalkingDataGA.getDeviceId(TalkingDataGA.getContext());
            TDGAAccount.setAccount(account);
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats setUserInfo exception:" + e.getMessage());
        }
    }
    public static String getUserAccout(){
        // Returned as-is if the device-ID lookup throws.
        String uid = "123456Android";
        try {
            uid = TalkingDataGA.getDeviceId(TalkingDataGA.getContext());
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats getUserAccout exception:" + e.getMessage());
        }
        return uid;
    }
}
