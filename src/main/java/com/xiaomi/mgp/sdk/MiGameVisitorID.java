/*
 * Keeps one random UUID per install in the default SharedPreferences and hands it out as a visitor
 * ID. init must run first: it creates the singleton and binds the preferences. getID checks the
 * static cache first, then the stored value, and makes and saves a new UUID only when both are
 * empty. reInit blanks the stored value so that the next getID makes a fresh one. All state is
 * static, so every caller sees the same ID.
 */
package com.xiaomi.mgp.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class MiGameVisitorID {
  private static volatile MiGameVisitorID sInstance;
  private static SharedPreferences preferences = null;
  private static String sUnionId;
  private final static String DEFAULT_DEVICE_ID = "peldadex_union_id";
  private final static String TAG = "VisitorID";

  private MiGameVisitorID() { }

  /**
   * Throws IllegalStateException until init has run.
   */
  public static MiGameVisitorID getInstance() {
    if (sInstance != null) {
      return sInstance;
    } else {
      throw new IllegalStateException("Please call VisitorID.init() first");
    }
  }

  public static void init(Context context) {
    if (sInstance == null) {
      synchronized (MiGameVisitorID.class) {
        if (sInstance == null) {
          sInstance = new MiGameVisitorID();
        }
      }
    }
    // The preferences are bound once, from the application context, so a later init with another
    // context keeps the first binding.
    if(preferences == null) {
      synchronized (MiGameVisitorID.class) {
        if(preferences == null) {
          preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
      }
    }
  }

  /**
   * Unlike init, this replaces the instance and the preferences every time. It then writes an
   * empty string rather than removing the key, and getID treats an empty value as no ID.
   */
  public static void reInit(Context context) {
    synchronized (MiGameVisitorID.class) {
      sInstance = new MiGameVisitorID();
    }
    synchronized (MiGameVisitorID.class) {
      preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
    sUnionId = null;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(DEFAULT_DEVICE_ID,"");
    editor.commit();
  }

  public String getID() {
      if(!TextUtils.isEmpty(sUnionId)) {
         return sUnionId;
      }
      if(preferences == null) {
          Log.d(TAG, "Please call VisitorID.init() first");
          return "";
      }
      // An empty default here makes the check below create an ID on first use.
      sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");

      // Example: after reInit the stored value is "", so a new UUID is generated here and
      // committed before it is returned.
      if (TextUtils.isEmpty(sUnionId)) {
          UUID uuid = UUID.randomUUID();
          sUnionId = uuid.toString();
          SharedPreferences.Editor editor = preferences.edit();
          editor.putString(DEFAULT_DEVICE_ID, sUnionId);
          editor.commit();
          Log.d(TAG, "save mUnionId SharePref:" + sUnionId);
      }
      Log.d(TAG, "result mUnionId:" + sUnionId);
      return sUnionId;
  }

  public boolean hasID(){
      if (!TextUtils.isEmpty(sUnionId)) {
          return true;
      }
      // The default is null here, but TextUtils.isEmpty treats null and "" alike, so an ID cleared
      // by reInit reports false.
      sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
      if(!TextUtils.isEmpty(sUnionId)){
          return true;
      }
      return false;
  }

  /**
   * Returns the first line of the file, or null if the file cannot be opened or read or has no
   * lines; the reader is closed in every case.
   */
  private String checkFile(String filePath) {
    BufferedReader bufferedReader = null;
    try {
      File file = new File(filePath);
      bufferedReader = new BufferedReader(new FileReader(file));
      return bufferedReader.readLine();
    } catch (Exception e) {
    } finally {
      if (null != bufferedReader) {
        try {
          bufferedReader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
    return null;
  }


}
