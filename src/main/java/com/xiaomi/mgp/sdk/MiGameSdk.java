/*
 * Central singleton of the SDK. init loads assets/osdk_plugins.json into SDKParams and
 * PluginParams and builds the WeChat API object, and other code reads these through the getters.
 * init and the on...Result methods hand each outcome to the MiGameSdkListener through a
 * main-looper Handler. When no listener is set at the time of the report, the outcome is dropped,
 * so setSdkListener must come before init to receive its result. The lifecycle methods pass the
 * host activity's callbacks to the MIActivityListeners that plugins add to the shared list, and
 * WXEntryActivity reads the WeChat listeners and API object kept here.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mgp.sdk.migamesdk.code.MIActivityListener;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPayInfo;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserInfo;
import com.xiaomi.mgp.sdk.migamesdk.code.PluginParams;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.wxapi.WXHelperPayListener;
import com.xiaomi.mgp.sdk.wxapi.WXHelperUserListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's core: it holds the game's activity, the settings and plugins read from
 * assets/osdk_plugins.json, the WeChat API object and the registered listeners, and reports every
 * result to the MiGameSdkListener. Results are posted to the main thread.
 */
public class MiGameSdk {
    /**
     * Settings file in the app's assets: "params" (string values) and the plugin lists
     * "payPlugin" and "loginPlugin".
     */
    public static final String SETTINGS_FILE = "osdk_plugins.json";

    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static MiGameSdk instance;

    private Activity context;
    private Application application;
    /**
     * Both start as empty defaults, so the getters return objects rather than null before init or
     * after a failed init.
     */
    private SDKParams params = new SDKParams(null);
    private PluginParams pluginParams = noPlugins();
    private IWXAPI iwxapi;
    private MiGameSdkListener sdkListener;
    private WXHelperUserListener wxHelperUserListener;
    private WXHelperPayListener wxHelperPayListener;
    private final List<MIActivityListener> activityListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so results reach the listener on the UI thread whichever thread
     * reports them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MiGameSdk() {
    }

    public static MiGameSdk getInstance() {
        if (instance == null) {
            instance = new MiGameSdk();
        }
        return instance;
    }

    /**
     * Reads the settings and plugins and creates the WeChat API object. Plugins added to
     * getActivityListeners() by an earlier init are dropped, as the plugins are set up again.
     */
    public void init(Activity activity) {
        this.context = activity;
        this.application = activity.getApplication();
        // Cleared before any parsing, so even a failed init drops the listeners left by an earlier
        // one.
        activityListeners.clear();
        try {
            JSONObject settings = new JSONObject(readAsset(activity, SETTINGS_FILE));
            Map<String, String> values = new HashMap<>();
            // If "params" is missing or is not an object, this throws and init takes the failure
            // path.
            JSONObject paramsJson = settings.getJSONObject("params");
            Iterator<String> keys = paramsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, paramsJson.getString(key));
            }
            // params is only replaced after every value has been copied, so a failure inside the
            // loop leaves the old object in place until the catch resets it.
            params = new SDKParams(values);
            // PluginParams gets the whole settings object, because the plugin lists sit beside
            // "params" and not inside it.
            pluginParams = new PluginParams(settings);
            // getIwxapi stays null until a first init gets this far; a later failed init does not
            // reset it.
            iwxapi = WXAPIFactory.createWXAPI(activity, params.getString("wechat_appId"));
            // Only key names are logged, so values such as clientPrivateKey do not reach the log.
            Log.d("MiGameSDK", "init with params: " + values.keySet());
            // Posted after every setting is in place, so the listener can call the getters as soon
            // as it hears of success.
            report(new Runnable() {
                @Override
                public void run() {
                    sdkListener.onInitCompleted(Constants.INIT_SUCCESS, "init success");
                }
            });
        } catch (final Exception e) {
            // Resets both settings objects. A failure partway, for example after PluginParams was
            // built but before the WeChat object, then leaves both at the empty defaults instead
            // of a mix.
            params = new SDKParams(null);
            pluginParams = noPlugins();
            Log.e("MiGameSDK", "init failed", e);
            report(new Runnable() {
                @Override
                public void run() {
                    // e is final so the posted Runnable can capture it; the message names the
                    // settings file and gives the parser's reason.
                    sdkListener.onInitCompleted(Constants.INIT_FAILED, "please check your " + SETTINGS_FILE + ": " + e.getMessage());
                }
            });
        }
    }

    private static PluginParams noPlugins() {
        // Both lists are present but empty, so code reading them finds no plugins instead of a
        // missing key.
        Map<String, Object> lists = new HashMap<>();
        lists.put("payPlugin", new JSONArray());
        lists.put("loginPlugin", new JSONArray());
        return new PluginParams(new JSONObject(lists));
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks and decodes it as UTF-8. The finally closes
     * the stream even when reading fails, and a missing file throws IOException, which init treats
     * as a failed init.
     */
    private static String readAsset(Activity activity, String name) throws java.io.IOException {
        InputStream in = activity.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void report(Runnable result) {
        // A result reported while no listener is set is discarded, not queued for a later
        // listener.
        if (sdkListener != null) {
            handler.post(result);
        }
    }

    /**
     * The code is routed inside the posted Runnable: code 8 goes to onBindCompleted and code 1 to
     * onLoginCompleted. No method in this class calls onSwitchCompleted.
     */
    public void onLoginCompletedResult(final int code, final MIUserInfo info) {
        report(new Runnable() {
            @Override
            public void run() {
                // 8 and 9 are the bind results, everything else a login result.
                if (code == 8 || code == 9) {
                    sdkListener.onBindCompleted(code, info);
                } else {
                    sdkListener.onLoginCompleted(code, info);
                }
            }
        });
    }

    public void onPayCompletedResult(final int code, final MIPayInfo info) {
        report(new Runnable() {
            @Override
            public void run() {
                sdkListener.onPayCompleted(code, info);
            }
        });
    }

    public void onSubscribeGoodsResult(final int code, final String msg) {
        report(new Runnable() {
            @Override
            public void run() {
                sdkListener.onSubscribeCompleted(code, msg);
            }
        });
    }

    public void onUnsubscribeGoodsResult(final int code, final String msg) {
        report(new Runnable() {
            @Override
            public void run() {
                sdkListener.onUnSubscribeCompleted(code, msg);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each loop walks a copy, so a listener may add or remove listeners during the call
        // without a ConcurrentModificationException.
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onSaveInstanceState(outState);
        }
    }

    /**
     * Listeners run in list order, which is the order in which they were added.
     */
    public void onCreate() {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onCreate();
        }
    }

    public void onStart() {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (MIActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onDestroy();
        }
    }

    public List<MIActivityListener> getActivityListeners() {
        // Returns the live list, not a copy. Plugins register by adding to it, and init clears it.
        return activityListeners;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Replaces only the activity; application and the settings keep the values init gave them.
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getParams() {
        return params;
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    /**
     * Read from the "params" object of the settings file. Before init, or after a failed init,
     * params is the empty SDKParams.
     */
    public String getServerBaseUrl() {
        return params.getString("serverBaseUrl");
    }

    public String getServerPublicKey() {
        return params.getString("serverPublicKey");
    }

    public String getClientPrivateKey() {
        return params.getString("clientPrivateKey");
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    /**
     * Must be set before init, because report checks for a listener when the result is reported.
     */
    public void setSdkListener(MiGameSdkListener sdkListener) {
        this.sdkListener = sdkListener;
    }

    public WXHelperUserListener getWxHelperUserListener() {
        return wxHelperUserListener;
    }

    /**
     * WXEntryActivity reads this when WeChat answers a sign-in; with it unset, the answer is
     * ignored.
     */
    public void setWxHelperUserListener(WXHelperUserListener wxHelperUserListener) {
        this.wxHelperUserListener = wxHelperUserListener;
    }

    public WXHelperPayListener getWxHelperPayListener() {
        return wxHelperPayListener;
    }

    public void setWxHelperPayListener(WXHelperPayListener wxHelperPayListener) {
        this.wxHelperPayListener = wxHelperPayListener;
    }
}
