/*
 * Collects device and locale data in init and serves it through static getters, which
 * BindTouristTask uses as request parameters. Only the first init passes any non-empty public key,
 * OS and app name to d_2 and creates the instance. Every call reloads the app id, channel and
 * device values. getDeviceInfo packs the collected device description into URL-encoded JSON.
 */
package com.peldadex.sdk.distributor.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.peldadex.a.a.a.d_2;
import com.peldadex.a.a.a.e.c_2;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.UDManager;
import com.peldadex.sdk.analytics.UDevice;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.NetWorkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterUtils {
	private static ReporterUtils sInstance;
	private static final String sClient = "mipublish";
	
	/**
	 * Counter behind getStep; post-increment yields "0", then "1", and so on.
	 */
	private static int sStep = 0;
	private static Context context;
	
	private static String sAppid;  // appid
	/**
	 * Empty until init sets the channel from PeldaDexSDK.
	 */
	private static String sChannel = "";  // 游戏中定义的 渠道号
	private static String sXMChannel = "";
	
	
	/**
	 * Random MD5 trace id, set once when the instance is built.
	 */
	private static String sIndex;
	
	/**
	 * The device fields below are null until init has run.
	 */
	private static String sDeviceId;  // 设备id
	private static String sAndroidId;  // Android id
	private static String sUuid; // uuid
	private static String sLocation;  //原始经纬度
	private static String sLang;  // 语言信息
	private static String sUa;  // 原始的UA
	/**
	 * Stays null before init or if collection fails, and getDeviceInfo then returns null.
	 */
	private static UDevice sDeviceInfo;

	public static ReporterUtils getInstance() {
		return sInstance;
	}

	private ReporterUtils(Context context) {
		ReporterUtils.context = context.getApplicationContext();

		sIndex = MD5.getMD5(UUID.randomUUID().toString().getBytes());
	}

	public static String getXMChannel() {
		return sXMChannel;
	}

	public static String getChannel() {
		return sChannel;
	}

	public static String getDeviceId() {
		return sDeviceId;
	}

	public static String getAndroidId() {
		return sAndroidId;
	}

	public static String getUuid() {
		return sUuid;
	}

	public static String getLocation() {
		return sLocation;
	}

	public static String getLang() {
		return sLang;
	}

	public static String getUa() {
		return sUa;
	}

	/**
	 * Returns the form-encoded UA, where "a b" becomes "a+b". UTF-8 is always supported, so the ""
	 * fallback is not reached, but a null sUa before init throws NullPointerException.
	 */
	public static String getUaWithURLEncode() {
		try {
			return URLEncoder.encode(sUa, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String getStep(){
		return String.valueOf(sStep++);
	}

	/**
	 * Later calls skip the one-time setup but still refresh the app id, channel and device fields
	 * below.
	 */
	public static void init(Activity activity, String pid, String publicKey, String appOS, String appName) {
		if(sInstance == null) {
			if (!TextUtils.isEmpty(publicKey)) {
				d_2.b(publicKey);
			}
			if (!TextUtils.isEmpty(appOS)) {
				d_2.c(appOS);
			}
			if (!TextUtils.isEmpty(appName)) {
				d_2.d(appName);
			}
			d_2.a(activity.getApplicationContext());
			d_2.a().g();
			sInstance = new ReporterUtils(activity);
		}
		// Reassigned on every call, not only the first.
		sAppid = pid;
		sChannel = String.valueOf(PeldaDexSDK.getInstance().getCurrChannel());
		
		c_2 instance = new c_2(activity);
		sDeviceId = instance.b();
		sAndroidId = instance.c();
		sUuid = instance.d();
		sLocation = instance.e();
		sLang = instance.f();
		sUa = instance.g;

		// If collection fails, the exception is printed and the previous sDeviceInfo, possibly
		// null, stays in place.
		try {
			sDeviceInfo = UDManager.getInstance().collectDeviceInfo(activity,
					instance.g());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDeviceInfo() {
		if (sDeviceInfo == null) {
			return null;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("os", sDeviceInfo.getOs());
			object.put("model", sDeviceInfo.getDeviceType());
			object.put("macaddress", sDeviceInfo.getMac());
			object.put("display", sDeviceInfo.getDeviceDpi());
			// The network type is read when this method is called, not at init.
			object.put("network", NetWorkUtil.getAPNType(context));
			object.put("sn", sDeviceInfo.getSn());
			object.put("androidid", sDeviceInfo.getAndroidId());
			object.put("cpuid", sDeviceInfo.getCpuId());
			object.put("deviceId", sDeviceInfo.getDeviceID());
			object.put("imeiSha1", sDeviceInfo.getImeiSha1());
			object.put("imeiMd5", sDeviceInfo.getImeiMd5());
			String value = object.toString();

			try {
				// Encodes the whole JSON string, so {"os":"x"} becomes %7B%22os%22%3A%22x%22%7D.
				return URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when building or encoding the JSON fails, so callers must handle null.
		return null;
	}
}
