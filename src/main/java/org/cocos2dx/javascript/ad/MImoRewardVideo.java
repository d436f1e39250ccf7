/*
 * Implements the ad-format contract for rewarded video. createAdWorker gets one SDK worker for the
 * configured position id and attaches a listener. That listener forwards each SDK event to the
 * script through MImoManager.returnAdClick, using the event's name as the status. loadAD and
 * showAD act on that worker, so they need createAdWorker to have run first. Exceptions in either
 * are reported to the script as onAdFailed with param "0".
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;

public class MImoRewardVideo implements MImoInterface {
    /**
     * Null until createAdWorker succeeds; loadAD does not check for null, so a call before
     * creation throws inside its try and is reported as onAdFailed.
     */
    IRewardVideoAdWorker mPortraitVideoAdWorker;

    /**
     * 创建广告唯一
     */
    @Override
    public void createAdWorker() {
        try {
            Log.v(MIConst.compositeTag, "MimoRewardVideo createAdWorker");

            // The activity and the rewarded-video ad type are passed along with the position id
            // from MIConst.
            mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(AppActivity.Get(), MIConst.MimoRewardVedioPodId, AdType.AD_REWARDED_VIDEO);

            mPortraitVideoAdWorker.setListener(new AdWorkerListener(mPortraitVideoAdWorker));

        } catch (Exception e) {
            Log.v(MIConst.compositeTag, "create MimoRewardVideo error:" + e.getMessage());
        }
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAD() {
        try {
            Log.v(MIConst.compositeTag, "MImoRewardVideo loadAD");

            mPortraitVideoAdWorker.recycle();    //回收之前的资源
            // A new load is requested only when the worker is not already holding a ready ad.
            if (!mPortraitVideoAdWorker.isReady()) {
                mPortraitVideoAdWorker.load();
            }
        } catch (Exception e) {
            MImoManager.returnAdClick("onAdFailed", "0");
            Log.e(MIConst.compositeTag, " MimoRewardVideo loadAD error:" + e.getMessage());
        }

    }

    /**
     * 显示广告
     */
    @Override
    public void showAD() {
        try {
            Log.v(MIConst.compositeTag, "MImoRewardVideo showAD");

            // When no ad is ready, nothing is shown and no callback reaches the script.
            if (mPortraitVideoAdWorker != null && mPortraitVideoAdWorker.isReady()) {
                mPortraitVideoAdWorker.show();
            }

        } catch (Exception e) {
            MImoManager.returnAdClick("onAdFailed", "0");

            Log.e(MIConst.compositeTag, "MImoRewardVideo showAD" + e.getMessage());
        }
    }


    private class AdWorkerListener implements MimoRewardVideoListener {
        private IRewardVideoAdWorker adWorker;

        public AdWorkerListener(IRewardVideoAdWorker adWorker) {
            // The listener keeps the worker it was created for.
            this.adWorker = adWorker;
        }

        @Override
        public void onStimulateSuccess() {

            MImoManager.returnAdClick("onStimulateSuccess", "0");
        }

        @Override
        public void onAdPresent() {
            MImoManager.returnAdClick("onAdPresent", "0");
        }

        @Override
        public void onAdClick() {
            MImoManager.returnAdClick("onAdClick", "0");
        }

        @Override
        public void onAdDismissed() {
            MImoManager.returnAdClick("onAdDismissed", "0");
        }

        @Override
        public void onAdFailed(String s) {
            // The SDK's failure text is passed through as the param.
            MImoManager.returnAdClick("onAdFailed", s);

        }

        @Override
        public void onAdLoaded(int i) {
            // The SDK's integer is sent as its decimal string, so 1 becomes "1".
            MImoManager.returnAdClick("onAdLoaded", String.valueOf(i));
        }

        @Override
        public void onVideoStart() {
            MImoManager.returnAdClick("onVideoStart", "0");
        }

        @Override
        public void onVideoPause() {
            MImoManager.returnAdClick("onVideoPause", "0");
        }

        @Override
        public void onVideoComplete() {
            // Completion is forwarded like every other event; the reward notice itself comes
            // separately through onStimulateSuccess.
            MImoManager.returnAdClick("onVideoComplete", "0");
        }
    }

}
