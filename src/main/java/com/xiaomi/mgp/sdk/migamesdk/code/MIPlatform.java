/*
 * Entry point for the game: one shared instance forwards login, bind, account switch, payment and
 * subscription calls to the user and pay presenters, and routes each MiGameSdk completion callback
 * to the game's MIListener. init must run first with a non-null listener, because it is the only
 * place the two presenter fields are filled, and the methods that use those fields would otherwise
 * dereference null. Most methods that take an Activity store it as the MiGameSdk context before
 * forwarding, so later calls without one reuse the last stored context.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameOrder;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.MiGameSdkListener;
import com.xiaomi.mgp.sdk.MiGameVisitorID;
import com.xiaomi.mgp.sdk.migamesdk.constant.UrlPath;

import java.util.Map;

/**
 * 此类为相关插件从外部接受参数，并且转发给MiGameSdk的地方
 */
public class MIPlatform {
    private static MIPlatform      instance;
    private        MIUserPresenter userPresenter;

    /**
     * Login type the loginType overloads' docs point to; whether any type is accepted is decided
     * by MIUserPresenter.isSupportLoginMethod, not by this class.
     */
    public static final int LOGIN_TYPE_LATIN_GAME_BOX = 12;

    private MIPayPresenter payPresenter;

    private MIPlatform() {

    }

    public static MIPlatform getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (instance == null) {
            instance = new MIPlatform();
        }
        return instance;
    }

    /**
     * 绑定账号
     */
    public void bind() {
        userPresenter.bind();
    }

    /**
     * 初始化接口
     *
     * @param activity
     * @param callback
     */
    public void init(Activity activity, MIListener callback) {
        // With a null callback init stops here, leaving MiGameSdk uninitialised and both
        // presenters null.
        if (callback == null) {
            Log.d("MiGameSDK", "MIListener must not be null");
            return;
        }
        // The listener is registered before MiGameSdk.init runs, so results that init reports
        // already have a target; each override passes state and payload straight to the matching
        // MIListener method.
        MiGameSdk.getInstance().setSdkListener(new MiGameSdkListener() {
            @Override
            public void onBindCompleted(int state, MIUserInfo info) {
                callback.onBindResult(state, info);
            }

            @Override
            public void onInitCompleted(int state, String msg) {
                callback.onInitResult(state, msg);
            }

            @Override
            public void onLoginCompleted(int state, MIUserInfo info) {
                callback.onLoginResult(state, info);
            }

            @Override
            public void onPayCompleted(int state, MIPayInfo info) {
                callback.onPayResult(state, info);
            }

            @Override
            public void onSubscribeCompleted(int state, String msg) {
                callback.onSubscribeResult(state, msg);
            }

            @Override
            public void onSwitchCompleted(int state, MIUserInfo info) {
                callback.onSwitchResult(state, info);
            }

            @Override
            public void onUnSubscribeCompleted(int state, String msg) {
                callback.onUnsubscribeResult(state, msg);
            }
        });
        MiGameSdk.getInstance().init(activity);
        // The base URL is read from MiGameSdk only after its init has run, then copied into
        // UrlPath.
        UrlPath.getInstance().setBaseUrl(MiGameSdk.getInstance().getServerBaseUrl());
        //初始化游客账号模块
        MiGameVisitorID.init(activity);
        // These two assignments are what bind, login(), login(Activity), pay, payCustom,
        // subscribeGoods and the other field-based methods depend on.
        userPresenter = MIUserPresenter.getInstance();
        payPresenter = MIPayPresenter.getInstance();
        userPresenter.initPlugins();
        payPresenter.initPlugins();
    }

    /**
     * 调起登录
     */
    public void login() {
        userPresenter.login();
    }

    /**
     * @param loginType MIPlatform.LOGIN_TYPE_LATIN_GAME_BOX
     */
    public void login(int loginType) {
        // Unlike login(), this overload reads MIUserPresenter.getInstance() directly and always
        // reports the request as a click (true).
        if (!MIUserPresenter.getInstance().isSupportLoginMethod(loginType)) {
            Toast.makeText(MiGameSdk.getInstance().getContext(), "not support current channel", Toast.LENGTH_SHORT)
                 .show();
            return;
        }
        MIUserPresenter.getInstance().onLoginFragmentClicked(loginType, true);
    }

    /**
     * 把当前Activity传递给MiGameSdk，然后调起登录
     *
     * @param activity
     */
    public void login(Activity activity) {
        MiGameSdk.getInstance().setContext(activity);
        userPresenter.login();
    }

    /**
     * @param activity
     * @param loginType MIPlatform.LOGIN_TYPE_LATIN_GAME_BOX
     */
    public void login(Activity activity, int loginType) {
        // Delegates with isClickEvent false, so the same login type is reported as not a click,
        // unlike login(int).
        login(activity, loginType, false);
    }


    /**
     * @param activity
     * @param loginType MIPlatform.LOGIN_TYPE_LATIN_GAME_BOX
     */
    public void login(Activity activity, int loginType, boolean isClickEvent) {
        // The support check runs before setContext, so an unsupported type shows the toast on the
        // previously stored context and the new Activity is not stored.
        if (!MIUserPresenter.getInstance().isSupportLoginMethod(loginType)) {
            Toast.makeText(MiGameSdk.getInstance().getContext(), "not support current channel", Toast.LENGTH_SHORT)
                 .show();
            return;
        }
        MiGameSdk.getInstance().setContext(activity);
        MIUserPresenter.getInstance().onLoginFragmentClicked(loginType, isClickEvent);
    }


    /**
     * 支付传参给SDK，由SDK进行选择和请求
     *
     * @param gameOrder order
     */
    public void pay(Activity activity, final MiGameOrder gameOrder) {
        MiGameSdk.getInstance().setContext(activity);
        payPresenter.pay(activity, gameOrder);
    }

    public void pay(final MiGameOrder gameOrder) {
        // The MiGameSdk context is not updated here, so it stays whatever an earlier call set.
        payPresenter.pay(gameOrder);
    }

    public void payCustom(Activity activity, MiGameOrder order, int payType) {
        MiGameSdk.getInstance().setContext(activity);
        payPresenter.pay(activity, order, payType);
    }

    /**
     * 控制是否可以点击切换
     * @param canSwitchByClick
     */
    public void setCanSwitchAccountByClick(boolean canSwitchByClick){
        userPresenter.setCanSwitchAccountByClick(canSwitchByClick);
    }
    /**
     * 订阅接口
     */
    public void subscribeGoods(Activity activity, int type, Map<String, String> params) {
        MiGameSdk.getInstance().setContext(activity);
        payPresenter.subscribeGoods(activity, type, params);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        userPresenter.switchAccount();
    }

    /**
     * 取消订阅的接口
     */
    public void unsubscribeGoods(Activity activity, int type, Map<String, String> params) {
        MiGameSdk.getInstance().setContext(activity);
        payPresenter.unsubscribeGoods(activity, type, params);
    }


}
