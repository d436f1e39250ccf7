/*
 * Does guest login against the SDK's own server. init posts a canTouristLogin request and sets
 * isApproved from whether the post succeeded. login posts a touristLogin request with the
 * persistent ID from MiGameVisitorID and, when one is stored, the earlier visitorId, then turns
 * the answer into an MIUserResult for the login presenter. Each request gets a timestamp and a
 * nonce and is passed to SignUtils.encStr before HttpSender.sendSynPost sends it. bind reports
 * failure at once and sends nothing.
 */
package com.xiaomi.mgp.sdk.channels.login;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.MiGameVisitorID;
import com.xiaomi.mgp.sdk.migamesdk.code.HttpListener;
import com.xiaomi.mgp.sdk.migamesdk.code.HttpSender;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserResult;
import com.xiaomi.mgp.sdk.migamesdk.code.PreferencesUtils;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.migamesdk.constant.UrlPath;
import com.xiaomi.mgp.sdk.migamesdk.util.SignUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLogin implements MIUser {
    private MIContact.ILoginPresenter loginPresenter;
    private MIContact.IBindPresenter bindPresenter;
    /**
     * Set only by init's callback, and true only after the canTouristLogin post reported success.
     */
    private boolean isApproved = false;

    /**
     * 初始化方法：向服务器查询当前应用是否允许游客登录
     */
    @Override
    public void init(Activity context, SDKParams params) {
        // The app id is read from the global SDK params, not from the params argument.
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        JSONObject canLoginParamJson = new JSONObject();
        try {
            canLoginParamJson.put("appid", appid);
            canLoginParamJson.put("timestamp", StampUtils.timestamp());
            // The nonce comes from StampUtils.randstamp, given the request path.
            canLoginParamJson.put("nonce", StampUtils.randstamp(UrlPath.getInstance().canTouristLogin()));
            // Called after every field is put, so it receives the complete JSON object.
            SignUtils.encStr(canLoginParamJson);
            HttpSender.sendSynPost(UrlPath.getInstance().canTouristLogin(), canLoginParamJson, new HttpListener() {
                @Override
                public void onSuccess(int channel, JSONObject response, String extra) {
                    // Any success callback counts as approval, whatever the response contains.
                    isApproved = true;
                }

                @Override
                public void onFailed(int channel, String error) {
                    isApproved = false;
                }
            });
        } catch (JSONException e) {
            // When a field cannot be put, no request is sent and isApproved keeps its earlier
            // value.
            e.printStackTrace();
        }

    }

    /**
     * 以本机游客标识向服务器发起游客登录，结果回调给loginPresenter
     */
    @Override
    public void login(Activity context, MIContact.ILoginPresenter loginPresenter) {
        this.loginPresenter = loginPresenter;
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        // An empty string means there is no earlier guest user id, and userId is then left out of
        // the request.
        String visitorId = PreferencesUtils.getString(context, "visitorId");
        JSONObject visitorLoginParamJson = new JSONObject();
        try {
            visitorLoginParamJson.put("appid", appid);
            // MiGameVisitorID.getInstance throws IllegalStateException unless MiGameVisitorID.init
            // has run.
            visitorLoginParamJson.put("uniqueIdentify", MiGameVisitorID.getInstance().getID());
            visitorLoginParamJson.put("userName", "test");
            visitorLoginParamJson.put("brand", "test");
            visitorLoginParamJson.put("model", "test");
            visitorLoginParamJson.put("product", "test");
            visitorLoginParamJson.put("manufacturer", "test");
            visitorLoginParamJson.put("timestamp", StampUtils.timestamp());
            visitorLoginParamJson.put("nonce", StampUtils.randstamp(UrlPath.getInstance().touristLogin()));
            if (!visitorId.equals("")) {
                visitorLoginParamJson.put("userId", visitorId);
            }
            SignUtils.encStr(visitorLoginParamJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().touristLogin(), visitorLoginParamJson, new HttpListener() {
            @Override
            public void onSuccess(int channel, JSONObject jsonObject, String extra) {
                // An answer missing a field fails as a parse error, as HttpSender reports one.
                MIUserResult result = new MIUserResult();
                try {
                    result.forVisitor(jsonObject.getLong("appid"),
                            jsonObject.getLong("userId"),
                            jsonObject.getString("token"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Passes 304 as the channel, but onFailed ignores the channel and reports 0
                    // with the parse-error text.
                    onFailed(304, "解析错误");
                    return;
                }
                if (VisitorLogin.this.loginPresenter != null) {
                    // Success is always reported with channel 0.
                    VisitorLogin.this.loginPresenter.onLoginSuccess(0, result);
                }
            }

            @Override
            public void onFailed(int channel, String error) {
                if (VisitorLogin.this.loginPresenter != null) {
                    loginPresenter.onLoginFailed(0, error);
                }
            }
        });
    }

    @Override
    public void bind(Activity context, MIContact.IBindPresenter bindPresenter) {
        this.bindPresenter = bindPresenter;
        if(this.bindPresenter != null){
            // Any bind fails at once with channel 0 and "UnSupport Channel"; no request is made.
            this.bindPresenter.onBindFailed(0,"UnSupport Channel");
        }
    }
}
