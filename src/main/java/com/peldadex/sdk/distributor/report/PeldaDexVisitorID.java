/*
 * Keeps one visitor id across restarts. getID returns the cached value, or else the one stored in
 * the default shared preferences, or else a new random UUID that it saves. init must run first:
 * getInstance throws until then, and getID returns "" while preferences are missing. reInit clears
 * both the cached and the stored value, so the next getID creates a new id. The id, the instance
 * and the preferences are static, so every caller shares them.
 */
package com.peldadex.sdk.distributor.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

/**
 * 
 * 生成UnionId的工具类
 * 
 */
public class PeldaDexVisitorID {
	private static final String TAG = "VisitorID";
	/**
	 * 游客ID 唯一标示
	 */
	private static String sUnionId;

	private static volatile PeldaDexVisitorID sInstance;

	/**
	 * Preference key under which the id is stored.
	 */
	private static final String DEFAULT_DEVICE_ID = "peldadex_union_id";

	private static SharedPreferences preferences;

	private PeldaDexVisitorID() {
	}

	/**
	 * Returns the first line of the file at path, or null if the file can't be opened or read.
	 */
	private String checkFile(String path) {
		File file = null;
		BufferedReader reader = null;
		String uid = null;
		try {
			file = new File(path);
			reader = new BufferedReader(new FileReader(file));
			uid = reader.readLine();
		} catch (Exception e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
		return uid;
	}

	public static PeldaDexVisitorID getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("Please call VisitorID.init() first");
		}
		return sInstance;
	}

	public static void init(Context context) {
		// The instance and the preferences are each created only on the first call, so later
		// contexts are ignored.
		if (sInstance == null) {
			synchronized (PeldaDexVisitorID.class) {
				if (sInstance == null) {
					sInstance = new PeldaDexVisitorID();
				}
			}
		}
		if (preferences == null) {
			synchronized (PeldaDexVisitorID.class) {
				if (preferences == null) {
					preferences = PreferenceManager
							.getDefaultSharedPreferences(context
									.getApplicationContext());
				}
			}
		}

	}

	/** 重置游客id */
	public static void reInit(Context context) {
		synchronized (PeldaDexVisitorID.class) {
			// Unlike init, this replaces the instance and the preferences unconditionally.
			sInstance = new PeldaDexVisitorID();
		}
		synchronized (PeldaDexVisitorID.class) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context
					.getApplicationContext());
		}
		sUnionId = null;
		SharedPreferences.Editor editor = preferences.edit();
		// Storing an empty string makes getID treat the value as absent and create a new UUID.
		editor.putString(DEFAULT_DEVICE_ID, "");
		editor.commit();
	}

	public String getID() {

		if (!TextUtils.isEmpty(sUnionId)) {
			return sUnionId;
		}
		if (preferences == null) {
			Log.d(TAG, "Please call VisitorID.init() first");
			return "";
		}
		sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");
		
		if (TextUtils.isEmpty(sUnionId)) {
			// commit writes synchronously, so the new id is stored before it is returned.
			sUnionId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(DEFAULT_DEVICE_ID, sUnionId);
			editor.commit();
			Log.d(TAG, "save mUnionId SharePref:" + sUnionId);
		}
		Log.d(TAG, "result mUnionId:" + sUnionId);
		return sUnionId;
	}

	public boolean hasID() {

		if (!TextUtils.isEmpty(sUnionId)) {
			return true;
		}
		// Loads the stored id without creating one and caches it. preferences is used without a
		// null check, so init must already have run.
		sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
		return !TextUtils.isEmpty(sUnionId);
	}
}
