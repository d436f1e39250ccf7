/*
 * Bridges a rewarded-video ad SDK to the game's JavaScript layer through static state. initTTAdSDK
 * must succeed first, because it sets initSdk and the ttAdNative handle that loadAd needs; until
 * then loadAd and showAd return silently. loadAd requests an ad and keeps the returned ad object,
 * which showAd later plays on the UI thread. SDK results and ad events reach JavaScript through
 * TTAdListen, which turns a status and a param into an AdProxyListen call run on the GL thread,
 * while download progress is only logged.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ByteDanceAdManager {

    /**
     * True only after the SDK init, the permission request and the creation of ttAdNative have all
     * finished without an exception; initTTAdSDK, loadAd and showAd all check it.
     */
    private static boolean initSdk = false;
    /**
     * Set false by onIdle and true on the first onDownloadActive after that; it is read only
     * inside onDownloadActive.
     */
    private static boolean mHasShowDownloadActive = false;
    private static TTAdNative ttAdNative;
    /**
     * Holds the most recent ad handed over by onRewardVideoAdLoad; each successful load replaces
     * it, and showAd plays whatever is stored and leaves it in place afterwards.
     */
    private static TTRewardVideoAd mttRewardVideoAd;

    /**
     * Builds a script line such as AdProxyListen({"status":"InitSDK","param":"1"}) and evaluates
     * it in the JavaScript engine. Callers may be on any thread, so evaluation is queued onto the
     * GL thread; failures while building or evaluating are only logged, so the caller never sees
     * an exception.
     */
    public static void TTAdListen(final String status,final String param){
        try{
            StringBuffer sb = new StringBuffer();
            sb.append("AdProxyListen(");

            // Packing the values with JSONObject escapes quotes and backslashes in param, so a
            // message coming from the SDK can't break the generated script.
            JSONObject info = new JSONObject();
            info.put("status",status);
            info.put("param",param);
            final String paramFinal = sb.append(info.toString()).append(")").toString();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag, "TTAdListen runOnGLThread:" + paramFinal);
                        Cocos2dxJavascriptJavaBridge.evalString(paramFinal);
                    } catch (Exception e) {
                        Log.e(MIConst.DDZTag, "TTAdListen error:" + e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            Log.e(MIConst.DDZTag, "ByteDanceAdListen error:" + e.getMessage());
        }
    }

    /**
     * Reports the result as an InitSDK event with param "1" for success or "0" for failure; the
     * answer arrives asynchronously through TTAdListen, not as a return value.
     */
    public static void initTTAdSDK(final String appId,final String appName){
        // A repeat call after success skips init and just reports success again.
        if (initSdk){
            TTAdListen("InitSDK","1");
            return;
        }
        Log.v(MIConst.DDZTag, "ttAdAppId = " + appId + "; ttAdAppName = " + appName);

        // Init runs on the UI thread, so this method returns before initSdk changes.
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    TTAdSdk.init(AppActivity.Get(),
                            new TTAdConfig.Builder()
                                    .appId(appId)
                                    .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                    .appName(appName)
                                    .titleBarTheme(1)
                                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                    .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                                    .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                                    .supportMultiProcess(false)//是否支持多进程，true支持
                                    .build());

                    Log.v(MIConst.DDZTag, "orin init method invoke complete");
                    //必要时申请权限
                    TTAdSdk.getAdManager().requestPermissionIfNecessary(AppActivity.getContext());
                    Log.v(MIConst.DDZTag, "orin init method invoke complete 111");
                    //创建TTAdNative对象，用于调用广告请求接口
                    ttAdNative = TTAdSdk.getAdManager().createAdNative(AppActivity.getContext());
                    Log.v(MIConst.DDZTag, "orin init method invoke complete 222");
                    // The flag is set only after every step above succeeded, so a failure at any
                    // step leaves loadAd and showAd disabled and a later call runs init again.
                    initSdk = true;
                    TTAdListen("InitSDK","1");
                }catch (Exception e){
                    TTAdListen("InitSDK","0");
                    Log.e(MIConst.DDZTag, "initByteDanceSdk error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Requests one rewarded video for codeId; results come back only as events through TTAdListen.
     */
    public static void loadAd(final String codeId){
        try{
            // Before init finishes nothing is requested and no event is sent, so the JavaScript
            // side gets no reply.
            if (!initSdk){
                return;
            }
            // The reward name and amount here are what the slot asks for; onRewardVerify reports
            // the values the SDK actually returns.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId) // 广告位ID
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("金币") // 奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setUserID("user123")//用户id,必传参数
                    .setMediaExtra("media_extra") //附加参数，可选
                    .setOrientation(2) //期望视频的播放方向
                    .build();
            //请求广告
            ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    TTAdListen("onError","code:" + code + ",message:" + message);
                }

                @Override
                public void onRewardVideoCached() {
                    // JavaScript receives onAdLoaded here, when the video is cached, while
                    // onRewardVideoAdLoad below sends no event of its own.
                    TTAdListen("onAdLoaded","Cached");
                }

                @Override
                public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                    // Kept for showAd; the listeners below are attached to this ad before anything
                    // can show it.
                    mttRewardVideoAd = ad;
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            TTAdListen("onAdShow","onAdShow");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            TTAdListen("onAdVideoBarClick","onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClose() {
                            TTAdListen("onAdClose","onAdClose");
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            TTAdListen("onVideoComplete","onVideoComplete");
                        }

                        @Override
                        public void onVideoError() {
                            TTAdListen("onVideoError","onVideoError");
                        }

                        //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // The param reads like rewardVerify:true,rewardAmount:3,rewardName:金币,
                            // with every value taken from the SDK callback.
                            TTAdListen("onRewardVerify","rewardVerify:" + rewardVerify + ",rewardAmount:" + rewardAmount + ",rewardName:" + rewardName);
                        }

                        @Override
                        public void onSkippedVideo() {
                            TTAdListen("onSkippedVideo","onSkippedVideo");
                        }
                    });
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                        @Override
                        public void onIdle() {
                            // Download callbacks only log and track this flag; none of them reach
                            // JavaScript.
                            mHasShowDownloadActive = false;
                            Log.v(MIConst.DDZTag,"TTadManager onIdle" );
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag,"TTadManager onDownloadActive" );
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag,"TTadManager onDownloadPaused" );
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag,"TTadManager onDownloadFailed" );
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.v(MIConst.DDZTag,"TTadManager onDownloadFinished" );
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.v(MIConst.DDZTag,"TTadManager onInstalled" );
                        }
                    });
                }
            });
        }catch (Exception e){
            Log.e(MIConst.DDZTag, "ByteDanceAdManager loadAd error:" + e.getMessage());
        }
    }

    /**
     * Plays the stored ad on the UI thread; if init has not finished or no ad is loaded, it only
     * logs, and no event is sent to JavaScript.
     */
    public static void showAd(){
        Log.v(MIConst.DDZTag, "native showAd invoke");
        if (!initSdk){
            return;
        }
        Log.v(MIConst.DDZTag, "native showAd invoke initsdk is true");
        AppActivity.Get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    if (mttRewardVideoAd != null) {
                        Log.v(MIConst.DDZTag, "native showAd mttRewardVideoAd is not null");
                        mttRewardVideoAd.showRewardVideoAd(AppActivity.Get());
                    } else {
                        //没有广告
                        Log.v(MIConst.DDZTag, "showAd mttRewardVideoAd is null");
                    }
                }catch (Exception e){
                    Log.e(MIConst.DDZTag, "ByteDanceAdManager showAd:" + e.getMessage());
                }
            }
        });
    }
}
