/*
 * Stand-in for the Mimo ad SDK's rewarded video listener.
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener {
    void onStimulateSuccess();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int size);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
