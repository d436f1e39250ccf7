/*
 * Runs the game inside Cocos2dxActivity and starts the SDK layers in onCreate: permissions through
 * MIUtils, TalkingData statistics, then MIPlatform with a listener that only logs each result
 * under MIConst.compositeTag. Each later lifecycle callback calls super first and then the
 * matching MiGameSdk method, which passes it on to the activity listeners plugins have registered.
 * The static app field lets the scripts' static calls reach the running activity through Get().
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIListener;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPayInfo;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPlatform;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.javascript.stats.TalkingDataStats;

/**
 * The game's activity: it asks for the permissions the game needs, starts TalkingData and the Mi
 * game SDK, and hands its activity callbacks on to the SDK.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared here. Get returns null before the first onCreate and the
     * most recently created activity after it.
     */
    private static AppActivity app = null;

    public static AppActivity Get() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so the static helpers used during the rest of startup
        // can already find the activity.
        app = this;
        MIUtils.verifyStoragePermissions(this);
        TalkingDataStats.initStats(this);
        // MiGameSdk.onCreate is called only after MIPlatform.init returns, so listeners added to
        // the SDK's list during init receive this first onCreate.
        MIPlatform.getInstance().init(this, new MIListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.i(MIConst.compositeTag, "onInitResult(" + code + ", " + msg + ")");
            }

            @Override
            public void onLoginResult(int code, MIUserInfo userinfo) {
                Log.i(MIConst.compositeTag, "onLoginResult(" + code + ", " + userinfo + ")");
            }

            @Override
            public void onBindResult(int code, MIUserInfo userinfo) {
                Log.i(MIConst.compositeTag, "onBindResult(" + code + ", " + userinfo + ")");
            }

            @Override
            public void onSwitchResult(int code, MIUserInfo userinfo) {
                Log.i(MIConst.compositeTag, "onSwitchResult(" + code + ", " + userinfo + ")");
            }

            @Override
            public void onPayResult(int code, MIPayInfo payInfo) {
                // Unlike the other callbacks, this reads fields of payInfo, so it expects a
                // non-null MIPayInfo.
                Log.i(MIConst.compositeTag, "onPayResult(" + code + ", orderId=" + payInfo.getOrderId()
                        + ", productId=" + payInfo.getProductId() + ", desc=" + payInfo.getDesc() + ")");
            }

            @Override
            public void onSubscribeResult(int code, String msg) {
                Log.i(MIConst.compositeTag, "onSubscribeResult(" + code + ", " + msg + ")");
            }

            @Override
            public void onUnsubscribeResult(int code, String msg) {
                Log.i(MIConst.compositeTag, "onUnsubscribeResult(" + code + ", " + msg + ")");
            }
        });
        MiGameSdk.getInstance().onCreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that plugins which started an activity for a result receive its answer.
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Plugins write into the same Bundle the base class filled.
        MiGameSdk.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MiGameSdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiGameSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiGameSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MiGameSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiGameSdk.getInstance().onDestroy();
    }
}
