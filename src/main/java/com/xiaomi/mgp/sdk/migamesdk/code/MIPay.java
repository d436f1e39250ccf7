package com.xiaomi.mgp.sdk.migamesdk.code;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGameOrder;

/**
 * 支付操作的插件接口
 */
public interface MIPay {
    /**
     * 用来初始化支付插件
     */
    void init(Activity activity, SDKParams params);

    /**
     * 用服务器创建好的订单调起支付，结果回调给payPresenter
     */
    void pay(Activity activity, MiGameOrder order, MIContact.IPayPresenter payPresenter);

    /**
     * 刷新当前Activity
     */
    void refreshContext(Activity activity);
}
