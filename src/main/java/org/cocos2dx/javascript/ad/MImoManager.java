/*
 * Bridges the game's JavaScript and the Mimo ad SDK. initMimoSdk starts SDK initialisation on the
 * UI thread, and on success sets the shared mimoInitSuccess flag and builds one MImoRewardVideo.
 * MimoDispatchEvent then routes string commands from the script to that object's load or show.
 * returnAdClick carries every result back by evaluating a MiAdListen(...) call with a status/param
 * JSON object on the GL thread. Initialisation must succeed before dispatch does anything.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.stats.TalkingDataStats;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class MImoManager {

    /**
     * Set only by the SDK init callbacks; createWorker and MimoDispatchEvent do nothing while it
     * is false.
     */
    protected static boolean mimoInitSuccess = false;
    /**
     * Null until init succeeds, then replaced by a new instance on each createWorker call.
     */
    private static MImoRewardVideo mImoRewardVideo;

    public static void initMimoSdk() {

        try {
            if (mimoInitSuccess) {
                // A repeat call after success skips re-init and reports status "initMimo" with
                // param "1"; the first successful init sends no such callback and only creates the
                // worker.
                returnAdClick("initMimo", "1");
                return;
            }

            // Init is posted to the UI thread, so this method returns before the SDK reports
            // success or failure.
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TalkingDataStats.setUserInfo();

                        Log.v(MIConst.compositeTag, "MimoSdk init");
                        MimoSdk.init(AppActivity.getContext(), MIConst.MimoAppid, "fake_app_key", "fake_app_token", new IMimoSdkListener() {
                            @Override
                            public void onSdkInitSuccess() {
                                Log.v(MIConst.compositeTag, "MimoSdk init success");
                                mimoInitSuccess = true;
                                createWorker();

                            }

                            @Override
                            public void onSdkInitFailed() {
                                Log.v(MIConst.compositeTag, "MimoSdk init fail");

                                // Clearing the flag on failure lets a later initMimoSdk call try
                                // init again.
                                mimoInitSuccess = false;
                            }
                        });

                    } catch (Exception e) {
                        Log.e(MIConst.compositeTag, "returnAdClick error:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(MIConst.compositeTag, "initMimoSdk error: " + e.getMessage());
        }
    }


    public static void createWorker() {
        try {
            if (!mimoInitSuccess) return;

            mImoRewardVideo = new MImoRewardVideo();
            mImoRewardVideo.createAdWorker();

        } catch (Exception e) {
            Log.e(MIConst.compositeTag, "MImoManager init error:" + e.getMessage());
        }
    }

    public static void MimoDispatchEvent(final String adType) {
        try {

            Log.v(MIConst.compositeTag, "MimoDispatchEvent adType:" + adType);

            // Commands arriving before init succeeds are dropped, with no callback to the script.
            if (!mimoInitSuccess) return;

            Log.v(MIConst.compositeTag, "MimoDispatchEvent adType:" + adType);
            // Unknown adType strings match no case and do nothing; a null adType makes the string
            // switch throw, which the catch logs.
            switch (adType) {
                case "Load_AD_REWARDED_VIDEO":
                    mImoRewardVideo.loadAD();
                    break;

                case "Show_AD_REWARDED_VIDEO":
                    mImoRewardVideo.showAD();
                    break;

            }

        } catch (Exception e) {
            Log.e(MIConst.compositeTag, "MimoDispatchEvent error:" + e.getMessage());
        }
    }


    // 回调js
    protected static void returnAdClick(String status, String param) {
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append("MiAdListen(");

            // The JSON object holds both strings, so the evaluated text is MiAdListen( followed by
            // an object with status and param keys, then ).
            final JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("param", param);

            sb.append(json.toString()).append(")");

            final String method = sb.toString();
            // Evaluation is queued onto the GL render thread instead of running on the caller's
            // thread, which may be the UI thread or an SDK callback.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.compositeTag, "returnAdClick runOnGLThread:" + method);
                        Cocos2dxJavascriptJavaBridge.evalString(method);

                    } catch (Exception e) {
                        Log.e(MIConst.compositeTag, "returnAdClick error:" + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(MIConst.compositeTag, "returnAdClick error:" + e.getMessage());
        }

    }

}
