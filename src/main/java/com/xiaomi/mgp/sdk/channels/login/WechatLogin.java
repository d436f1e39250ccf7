package com.xiaomi.mgp.sdk.channels.login;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.a.a.d.c_2.a_2;
import com.tencent.a.a.d.c_2.b_2;
import com.tencent.a.a.f.c_2;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserResult;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.wxapi.WXHelperUserListener;

/**
 * WeChat login and bind send the same request. The outcome arrives in onWXLoginCompleted, and the
 * flags choose the presenter. Channel code 4 is used throughout.
 */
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
        // onWXLoginCompleted reaches this object only after it is registered here.
        MiGameSdk.getInstance().setWxHelperUserListener(this);
    }

    @Override
    public void login(Activity context, MIContact.ILoginPresenter loginPresenter) {
        this.context = context;
        this.loginPresenter = loginPresenter;
        loginFlag = true;
        bindFlag = false;
        switchFlag = false;
        c_2 iwxapi = MiGameSdk.getInstance().getIwxapi();
        // When iwxapi.a() is false, no request is sent. A toast is shown and failure is reported
        // at once.
        if (iwxapi.a()) {
            a_2 req = new a_2();
            req.c = "snsapi_userinfo";
            // Login and bind use the same value here. The flags, not the request, tell the two
            // flows apart.
            req.d = "migame_official_sdk_login";
            iwxapi.a(req);
        } else {
            Toast.makeText(context, "未检测到微信，请安装后再试", Toast.LENGTH_SHORT).show();
            // Here loginFlag is true and bindFlag false, so only the login presenter can be
            // called.
            if (loginPresenter != null && loginFlag) {
                loginPresenter.onLoginFailed(4, "未检测到微信，请安装后再试");
            }
            if (bindPresenter != null && bindFlag) {
                bindPresenter.onBindFailed(4, "未检测到微信，请安装后再试");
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
        c_2 iwxapi = MiGameSdk.getInstance().getIwxapi();
        if (iwxapi.a()) {
            a_2 req = new a_2();
            req.c = "snsapi_userinfo";
            req.d = "migame_official_sdk_login";
            iwxapi.a(req);
        } else {
            Toast.makeText(context, "未检测到微信，请安装后再试", Toast.LENGTH_SHORT).show();
            // Here bindFlag is true and loginFlag false, so only the bind presenter can be called.
            if (loginPresenter != null && loginFlag) {
                loginPresenter.onLoginFailed(4, "未检测到微信，请安装后再试");
            }
            if (bindPresenter != null && bindFlag) {
                this.bindPresenter.onBindFailed(4, "未检测到微信，请安装后再试");
            }
        }
    }

    @Override
    public void onWXLoginCompleted(b_2 result) {
        Log.d("MiGameSDK", "onWXLoginCompleted" + result.toString());
        // 0 reports success, -2 reports cancel and -4 reports failure. Any other value calls no
        // presenter.
        switch (result.a) {
            case 0:
                MIUserResult result1 = new MIUserResult();
                result1.forWechatResult(result.e, result.f, result.g);
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginSuccess(4, result1);
                }
                if (bindPresenter != null && bindFlag) {
                    bindPresenter.onBindSuccess(4, result1);
                }
                break;
            case -2:
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginFailed(4, "登录取消");
                }
                if (bindPresenter != null && bindFlag) {
                    bindPresenter.onBindFailed(4, "登录取消");
                }
                break;
            case -4:
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginFailed(4, "登录失败");
                }
                if (bindPresenter != null && bindFlag) {
                    bindPresenter.onBindFailed(4, "登录失败");
                }
                break;
            default:
        }
    }
}
