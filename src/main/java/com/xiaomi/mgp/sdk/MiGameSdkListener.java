package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.migamesdk.code.MIPayInfo;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserInfo;

/**
 * The SDK's results, as MiGameSdk reports them. MIPlatform hands each one to the game's
 * MIListener.
 */
public interface MiGameSdkListener {
    void onBindCompleted(int state, MIUserInfo info);

    void onInitCompleted(int state, String msg);

    void onLoginCompleted(int state, MIUserInfo info);

    void onPayCompleted(int state, MIPayInfo info);

    void onSubscribeCompleted(int state, String msg);

    void onSwitchCompleted(int state, MIUserInfo info);

    void onUnSubscribeCompleted(int state, String msg);
}
