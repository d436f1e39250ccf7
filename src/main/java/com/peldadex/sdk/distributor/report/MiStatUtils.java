/*
 * Records count events, page start and end, and exceptions by calling the analytics library, and
 * stamps every count event with the app, channel and sub-channel ids. init must run before
 * getInstance, which returns null until then. The constructor copies the SDK settings into static
 * fields and creates a random trace id, and changeTrackId replaces that id for later events.
 */
package com.peldadex.sdk.distributor.report;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.b.a.c_2;
import com.xiaomi.b.a.d;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiStatUtils {
	private static MiStatUtils sInstance;
	
	private static String sAppId;
	private static String sMiStatAppId;
	private static String sMiStatAppKey;
	private static String sChannel;
	private static String sSubChannel;
	private static String sChannelName;
	private static String sSubChannelName;
	/**
	 * Trace id: the MD5 of a random UUID, added to every count event except mgp_sdk_init.
	 */
	private static String sIndex;
	
	
	private MiStatUtils(Context context) {
		sAppId = String.valueOf(PeldaDexSDK.getInstance().getAppID());
		sMiStatAppId = String.valueOf(PeldaDexSDK.getInstance().getMiStatAppId());
		sMiStatAppKey = String.valueOf(PeldaDexSDK.getInstance().getMiStatAppKey());
		sChannel = String.valueOf(PeldaDexSDK.getInstance().getCurrChannel());
		sSubChannel = String.valueOf(PeldaDexSDK.getInstance().getSubChannel());
		sChannelName = PeldaDexSDK.getInstance().getChannelName();
		sSubChannelName = PeldaDexSDK.getInstance().getSubChannelName();
		
		sIndex = MD5.getMD5(UUID.randomUUID().toString().getBytes());
		
		try {
			// 有子渠道名时，渠道名拼接为 "渠道名_子渠道名"
			if(sSubChannelName == null || sSubChannelName.isEmpty()){
				d.a(context, sMiStatAppId, sMiStatAppKey, sChannelName, true);
			}else {
				d.a(context, sMiStatAppId, sMiStatAppKey, sChannelName + "_" +  sSubChannelName, true);
			}
			
		} catch (c_2 e) {
			e.printStackTrace();
		}
		
		d.a(0, 90000L);
		
		d.b(true);
	}

	public static MiStatUtils getInstance() {
		return sInstance;
	}
	
	public static void init(Context context){
		// Only the first call builds the instance, so later contexts and changed SDK settings are
		// ignored.
		if(sInstance == null){
			sInstance = new MiStatUtils(context);
		}
	}
	
	public void recordCountEvent(String key,String method){
		// Delegates with a new empty map, so the event carries only the ids added below.
		getInstance().recordCountEvent(key, method, new HashMap<String,String>());
	}
	public void recordCountEvent(final String key,final String method,Map<String,String> params){
		// A map passed in is changed in place, so the caller sees the added keys afterwards.
		if(params == null){
			params = new HashMap<String,String>();
		}
		params.put("u8AppId", sAppId);
		params.put("u8ChannelId", sChannel);
		params.put("u8SubChannelId", sSubChannel);
		// For example, ("mgp_sdk_business", "u8_tourist_bind_succ") sends u8AppId, u8ChannelId,
		// u8SubChannelId and traceId, while mgp_sdk_init events omit traceId.
		if(!method.equals("mgp_sdk_init")){
			params.put("traceId", sIndex);
		}
		d.a(key, method, params);	
	}
	
	public void recordPageStart(Activity activity, String pageName) {
		try {
			d.a(activity, pageName);
		} catch (c_2 e) {
			e.printStackTrace();
		}
	}

	public void recordPageEnd(Activity activity, String pageName) {
		try {
			d.b(activity, pageName);
		} catch (c_2 e) {
			e.printStackTrace();
		}
	}
	
	public void recordException(Throwable e) {
        d.a(e);
    }
	
	public void enableLog(boolean enable) {
	    d.a(enable);
	}
	
	public void changeTrackId() {
		// Events recorded after this call carry a new random trace id.
		sIndex = MD5.getMD5(UUID.randomUUID().toString().getBytes());
	}
    
}
