/*
 * Sends a tourist-account bind request off the main thread and reports the outcome through
 * PeldaDexSDK.onAuthResult. doInBackground takes the user id and token as its first two params,
 * adds the base parameters, the visitor id and the device data collected by ReporterUtils, and
 * issues a GET. onPostExecute then parses the reply on the main thread and logs a success or
 * failure count event before reporting.
 */
package com.peldadex.sdk.distributor.login.task;

import android.os.AsyncTask;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.UrlConstants;
import com.peldadex.sdk.distributor.report.MiStatUtils;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定游客账号
 */
public class BindTouristTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {

		String url = UrlConstants.getTouristBindUrl();
		// Fewer than two params throws ArrayIndexOutOfBoundsException in the background thread.
		String uId = params[0];
		String token = params[1];

		Map<String, String> parms = new HashMap<String, String>();
		PeldaDexHttpUtils.addBaseParam(parms);
		parms.put("userId", uId);
		// getID throws IllegalStateException if PeldaDexVisitorID.init has not run.
		parms.put("uniqueIdentify", PeldaDexVisitorID.getInstance()
				.getID());
		// The token travels under the "extension" parameter name.
		parms.put("extension", token);
		// These values stay null until ReporterUtils.init has run.
		parms.put("androidId", ReporterUtils.getAndroidId());
		parms.put("deviceID", ReporterUtils.getDeviceId());
		parms.put("lang", ReporterUtils.getLang());
		parms.put("location", ReporterUtils.getLocation());
		parms.put("ua", ReporterUtils.getUaWithURLEncode());
		parms.put("uuid", ReporterUtils.getUuid());
		parms.put("deviceInfo", ReporterUtils.getDeviceInfo());

		String response = PeldaDexHttpUtils.httpGet(url, parms, true);
		return response;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// A null or non-JSON response throws here and ends in the catch below, which reports
			// code -1.
			JSONObject jsonObject = new JSONObject(result);
			int state = JsonParseUtil.getInt(jsonObject, "state");
			// Only state 1 counts as success. The token parsed from the full response then has its
			// code overwritten with that state.
			if (state == 1) {
				// 绑定成功
				MiStatUtils.getInstance().recordCountEvent(
						"mgp_sdk_business",
						"u8_tourist_bind_succ");
				UToken uToken = UToken.parseAuthResult(result);
				uToken.setCode(state);
				PeldaDexSDK.getInstance().onAuthResult(uToken);
			} else {
				// 绑定失败
				HashMap<String, String> params = new HashMap<String, String>();
				// The failing state code is logged with the count event as errCode and passed on
				// as the UToken code.
				params.put("errCode", String.valueOf(state));
				MiStatUtils.getInstance().recordCountEvent(
						"mgp_sdk_business",
						"u8_tourist_bind_fail", params);
				UToken uToken = new UToken(state);
				PeldaDexSDK.getInstance().onAuthResult(uToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or callback exception is reported as code -1, so the caller always
			// receives a result.
			PeldaDexSDK.getInstance().onAuthResult(new UToken(-1));
		}

	}
}
