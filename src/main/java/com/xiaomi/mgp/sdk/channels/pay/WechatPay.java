/*
 * Bridges the SDK's payment interface to the WeChat open SDK. init registers this object as the
 * SDK-wide WeChat pay listener. pay builds a PayReq from the order's extension JSON and sends it
 * through the shared IWXAPI. onWXPayCompleted later maps WeChat's result code onto the presenter
 * stored by the last pay call. The presenter and activity fields are the only state, and every pay
 * call replaces both, so a result goes to whichever presenter started the most recent payment.
 */
package com.xiaomi.mgp.sdk.channels.pay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.MiGameOrder;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPay;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPayResult;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.wxapi.WXHelperPayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPay implements MIPay, WXHelperPayListener {
    private MIContact.IPayPresenter payPresenter;
    private Activity context;


    @Override
    public void init(Activity activity, SDKParams params) {
        // This registration makes the SDK singleton route WeChat pay responses to
        // onWXPayCompleted; without init, this object is not registered to receive them.
        MiGameSdk.getInstance().setWxHelperPayListener(this);
    }

    @Override
    public void onWXPayCompleted(PayResp rsp) {
        // Reports through the payPresenter saved by pay. Only codes 0, -1 and -2 are handled; any
        // other errCode falls through the switch, and no callback is made for it.
        switch (rsp.errCode) {
            case 0:// 支付成功
                payPresenter.onPaySuccess(Constants.PAY_WEPAY, new MIPayResult());
                break;
            case -1:// 支付失败
                payPresenter.onPayFailed(Constants.PAY_WEPAY, rsp.errStr);
                break;
            case -2:// 用户取消
                payPresenter.onPayFailed(Constants.PAY_WEPAY, "订单支付取消");
                break;
        }
    }

    @Override
    public void pay(final Activity context, MiGameOrder miGameOrder, MIContact.IPayPresenter payPresenter) {
        this.context = context;
        this.payPresenter = payPresenter;

        // The shared IWXAPI from the SDK singleton serves both the install check and sending the
        // request.
        final IWXAPI api = MiGameSdk.getInstance().getIwxapi();

        // 未安装微信时提示并返回
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未检测到微信，请安装后再试", Toast.LENGTH_SHORT).show();
            payPresenter.onPayFailed(Constants.PAY_WEPAY, "未检测到微信，请安装后再试");
            return;
        }

        // A missing key in the extension JSON throws JSONException, which fails the payment.
        try {
            // 支付参数由服务器在订单扩展字段中返回
            JSONObject orderMsg = new JSONObject(miGameOrder.getExtension());
            PayReq req = new PayReq();
            req.appId = orderMsg.getString("appid");
            req.partnerId = orderMsg.getString("partnerid");
            req.nonceStr = orderMsg.getString("noncestr");
            req.prepayId = orderMsg.getString("prepayid");
            req.sign = orderMsg.getString("sign");
            req.timeStamp = orderMsg.getString("timestamp");
            req.packageValue = orderMsg.getString("package");
            // sendReq only hands the request to WeChat; the payment outcome is not reported here
            // but later, through onWXPayCompleted.
            api.sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();
            payPresenter.onPayFailed(Constants.PAY_WEPAY, "支付参数错误");
        }

    }

    /**
     * 刷新当前Activity
     */
    @Override
    public void refreshContext(Activity context) {
        this.context = context;
    }

}
