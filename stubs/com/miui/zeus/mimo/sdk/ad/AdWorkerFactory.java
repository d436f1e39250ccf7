/*
 * Stand-in for the Mimo ad SDK's worker factory. Its rewarded video worker has no video to play:
 * load() makes one ad ready, and show() plays that ad's events through to the reward and the
 * dismissal, after which it is used up.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, final String positionId, AdType adType) {
        if (adType != AdType.AD_REWARDED_VIDEO) {
            throw new IllegalStateException("no rewarded video worker for " + adType);
        }
        return new IRewardVideoAdWorker() {
            private MimoRewardVideoListener listener;
            private boolean ready = false;

            @Override
            public void setListener(MimoRewardVideoListener listener) {
                this.listener = listener;
            }

            @Override
            public void load() {
                if (TextUtils.isEmpty(positionId)) {
                    listener.onAdFailed("empty position id");
                    return;
                }
                ready = true;
                listener.onAdLoaded(1);
            }

            @Override
            public boolean isReady() {
                return ready;
            }

            @Override
            public void show() {
                if (!ready) {
                    listener.onAdFailed("ad not loaded");
                    return;
                }
                ready = false;
                listener.onAdPresent();
                listener.onVideoStart();
                listener.onVideoComplete();
                listener.onStimulateSuccess();
                listener.onAdDismissed();
            }

            @Override
            public void recycle() {
                ready = false;
            }
        };
    }
}
