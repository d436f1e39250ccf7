package com.xiaomi.mgp.sdk.channels.pay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.a.a.e.b_2;
import com.tencent.a.a.e.c_2;
import com.xiaomi.mgp.sdk.MiGameOrder;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPay;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPayResult;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.wxapi.WXHelperPayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPay implements MIPay, WXHelperPayListener {
    private MIContact.IPayPresenter payPresenter;
    private Activity context;


    @Override
    public void init(Activity activity, SDKParams params) {
        // Registers this instance with the SDK singleton so onWXPayCompleted can receive payment
        // results.
        MiGameSdk.getInstance().setWxHelperPayListener(this);
    }

    @Override
    public void onWXPayCompleted(c_2 rsp) {
        switch (rsp.a) {
            case 0:// 支付成功
                payPresenter.onPaySuccess(4, new MIPayResult());
                break;
            case -1:// 支付失败
                payPresenter.onPayFailed(4, rsp.b);
                break;
            case -2:// 用户取消
                payPresenter.onPayFailed(4, "订单支付取消");
                break;
        }
    }

    @Override
    public void pay(final Activity context, MiGameOrder miGameOrder, MIContact.IPayPresenter payPresenter) {
        this.context = context;
        this.payPresenter = payPresenter;

        final com.tencent.a.a.f.c_2 api = MiGameSdk.getInstance().getIwxapi();

        // 未安装微信时提示并返回
        if (!api.a()) {
            Toast.makeText(context, "未检测到微信，请安装后再试", Toast.LENGTH_SHORT).show();
            payPresenter.onPayFailed(4, "未检测到微信，请安装后再试");
            return;
        }

        // A missing key in the extension JSON throws JSONException, which fails the payment.
        try {
            // 支付参数由服务器在订单扩展字段中返回
            JSONObject orderMsg = new JSONObject(miGameOrder.getExtension());
            b_2 req = new b_2();
            req.c = orderMsg.getString("appid");
            req.d = orderMsg.getString("partnerid");
            req.f = orderMsg.getString("noncestr");
            req.e = orderMsg.getString("prepayid");
            req.i = orderMsg.getString("sign");
            req.g = orderMsg.getString("timestamp");
            req.h = orderMsg.getString("package");
            api.a(req);

        } catch (JSONException e) {
            e.printStackTrace();
            payPresenter.onPayFailed(4, "支付参数错误");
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
