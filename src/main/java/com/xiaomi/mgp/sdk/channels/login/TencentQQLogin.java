/*
 * Runs QQ login through the Tencent SDK for either login or bind. One IUiListener turns the SDK's
 * response into a presenter callback chosen by the flags. init must run first: it registers a
 * lifecycle listener and creates the Tencent instance from the global tencentQQ_appId param.
 * Activity results that the SDK's listener list passes in are forwarded to
 * Tencent.onActivityResultData with the same uiListener.
 */
package com.xiaomi.mgp.sdk.channels.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIActivityListener;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserResult;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQLogin implements MIUser {
    private Tencent mTencent;

    private Activity context;
    private MIContact.ILoginPresenter loginPresenter;
    private MIContact.IBindPresenter bindPresenter;
    private boolean loginFlag = false;
    private boolean bindFlag = false;

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject, and openid, access_token and expires_time must
            // all be present. If one is missing, the JSONException is only printed and no
            // presenter is called.
            Log.d("MiGameSDK", "TencentQQ login" + response.toString());
            try {
                String openId = ((JSONObject) response).getString("openid");
                String accessToken = ((JSONObject) response).getString("access_token");
                long expires = ((JSONObject) response).getLong("expires_time");
                MIUserResult result = new MIUserResult();
                result.forTencentResult(openId, accessToken, expires);
                if (loginPresenter != null && loginFlag) {
                    loginPresenter.onLoginSuccess(Constants.USER_TENCENTQQ, result);
                }
                if (bindPresenter != null && bindFlag) {
                    bindPresenter.onBindSuccess(Constants.USER_TENCENTQQ, result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError error) {
            Log.d("MiGameSDK", "TencentQQ login" + error.toString());
            if (loginPresenter != null && loginFlag) {
                // The message joins errorMessage and errorDetail with no separator: "abc" and
                // "def" give "abcdef".
                loginPresenter.onLoginFailed(Constants.USER_TENCENTQQ, error.errorMessage + error.errorDetail);
            }
            if (bindPresenter != null && bindFlag) {
                bindPresenter.onBindFailed(Constants.USER_TENCENTQQ, error.errorMessage + error.errorDetail);
            }
        }

        @Override
        public void onCancel() {
            Log.d("MiGameSDK", "TencentQQ cancel");
            // A cancel is reported as a failure with cancel text, matched to login or bind.
            if (loginPresenter != null && loginFlag) {
                loginPresenter.onLoginFailed(Constants.USER_TENCENTQQ, "取消登录");
            }
            if (bindPresenter != null && bindFlag) {
                bindPresenter.onBindFailed(Constants.USER_TENCENTQQ, "取消绑定");
            }
        }
    };

    private MIActivityListener activityListener = new MIActivityListener() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every activity result is forwarded, whatever its requestCode.
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

        }

        @Override
        public void onDestroy() {

        }
    };

    @Override
    public void init(Activity context, SDKParams params) {
        MiGameSdk.getInstance().getActivityListeners().add(activityListener);
        // The flags are cleared so that no presenter is called until login or bind sets one.
        loginFlag = false;
        bindFlag = false;
        // The app id comes from the global SDK params, not from the params argument.
        mTencent = Tencent.createInstance(MiGameSdk.getInstance().getParams().getString("tencentQQ_appId"), context);
    }

    @Override
    public void login(Activity context, MIContact.ILoginPresenter loginPresenter) {
        this.context = context;
        this.loginPresenter = loginPresenter;
        // After login only loginPresenter is called; an earlier bindPresenter stays set but is
        // ignored.
        loginFlag = true;
        bindFlag = false;
        mTencent.login(context, "get_user_info", uiListener);
    }

    @Override
    public void bind(Activity context, MIContact.IBindPresenter bindPresenter) {
        this.context = context;
        this.bindPresenter = bindPresenter;
        loginFlag = false;
        bindFlag = true;
        // bind uses the same call and scope as login; only the flags decide which presenter hears
        // back.
        mTencent.login(context, "get_user_info", uiListener);
    }
}
