/*
 * Starts a WeChat authorization for login or bind and reports the result to the presenter chosen
 * by the flags. init registers this object with MiGameSdk as its WXHelperUserListener, and the
 * response arrives later in onWXLoginCompleted, not in login or bind. Both entry points send the
 * same SendAuth request with scope snsapi_userinfo and a fixed state. When WeChat is not installed
 * they instead show a toast and fail at once. A successful response gives an MIUserResult built
 * from the code, state and url.
 */
package com.xiaomi.mgp.sdk.channels.login;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserResult;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.wxapi.WXHelperUserListener;

public class WechatLogin implements MIUser, WXHelperUserListener {
    private Activity context;
    private MIContact.ILoginPresenter loginPresenter;
    private MIContact.IBindPresenter bindPresenter;
    private boolean loginFlag = false;
    private boolean bindFlag = false;
    private boolean switchFlag = false;

    @Override
    public void init(Activity context, SDKParams params) {
        Log.d("MiGameSDK", "WechatLogin init");
        loginFlag = false;
        bindFlag = false;
        switchFlag = false;
        // Responses reach onWXLoginCompleted through this registration.
        MiGameSdk.getInstance().setWxHelperUserListener(this);
    }

    @Override
    public void login(Activity context, MIContact.ILoginPresenter loginPresenter) {
        this.context = context;
        this.loginPresenter = loginPresenter;
        loginFlag = true;
        bindFlag = false;
        switchFlag = false;
        IWXAPI iwxapi = MiGameSdk.getInstance().getIwxapi();
        // When iwxapi.isWXAppInstalled() is false, no request is sent. A toast is shown and failure is
        // reported at once.
        if (iwxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Login and bind send the same state, so the response cannot tell them apart; the
            // flags set above decide which presenter is called.
            req.state = "migame_official_sdk_login";
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(context, "未检测到微信，请安装后再试", Toast.LENGTH_SHORT).show();
            if (loginPresenter != null && loginFlag) {
                loginPresenter.onLoginFailed(Constants.USER_WECHAT, "未检测到微信，请安装后再试");
            }
            // bindFlag was just cleared, so only the login branch above can fire here.
            if (bindPresenter != null && bindFlag) {
                bindPresenter.onBindFailed(Constants.USER_WECHAT, "未检测到微信，请安装后再试");
            }
        }

    }

    @Override
    public void bind(Activity context, MIContact.IBindPresenter bindPresenter) {
        this.context = context;
        this.bindPresenter = bindPresenter;
        bindFlag = true;
        loginFlag = false;
        switchFlag = false;
        IWXAPI iwxapi = MiGameSdk.getInstance().getIwxapi();
        // Mirrors login with the flags reversed; only the bind branch below can fire.
        if (iwxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "migame_official_sdk_login";
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(context, "未检测到微信，请安装后再试", Toast.LENGTH_SHORT).show();
            if (loginPresenter != null && loginFlag) {
                loginPresenter.onLoginFailed(Constants.USER_WECHAT, "未检测到微信，请安装后再试");
            }
            if (bindPresenter != null && bindFlag) {
                this.bindPresenter.onBindFailed(Constants.USER_WECHAT, "未检测到微信，请安装后再试");
            }
        }
    }

    @Override
    public void onWXLoginCompleted(SendAuth.Resp result) {
        Log.d("MiGameSDK", "onWXLoginCompleted" + result.toString());
        // 0 gives success, -2 and -4 give failure with the cancel and failure texts, and any other
        // code reaches default, where no presenter is called.
        switch (result.errCode) {
            case 0:
                MIUserResult userResult = new MIUserResult();
                // The result carries the response's code, state and url.
                userResult.forWechatResult(result.code, result.state, result.url);
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginSuccess(Constants.USER_WECHAT, userResult);
                }
                if (bindPresenter != null && bindFlag) {
                    bindPresenter.onBindSuccess(Constants.USER_WECHAT, userResult);
                }
                break;
            case -2:
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginFailed(Constants.USER_WECHAT, "登录取消");
                }
                if (bindPresenter != null && bindFlag) {
                    // A bind is reported with the same login wording as a login.
                    bindPresenter.onBindFailed(Constants.USER_WECHAT, "登录取消");
                }
                break;
            case -4:
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginFailed(Constants.USER_WECHAT, "登录失败");
                }
                if (bindPresenter != null && bindFlag) {
                    bindPresenter.onBindFailed(Constants.USER_WECHAT, "登录失败");
                }
                break;
            default:
        }
    }
}
