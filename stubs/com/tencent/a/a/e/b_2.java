/*
 * Stand-in for the WeChat open SDK's payment request: app id (c), partner id (d), prepay id (e),
 * nonce (f), timestamp (g), package (h) and the merchant's sign (i), as the order server gave them.
 */
package com.tencent.a.a.e;

import android.os.Bundle;

import com.tencent.a.a.d.BaseReq;

public class b_2 extends BaseReq {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;

    @Override
    public int type() {
        return 5;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_wxapi_payreq_appid", c);
        bundle.putString("_wxapi_payreq_partnerid", d);
        bundle.putString("_wxapi_payreq_prepayid", e);
        bundle.putString("_wxapi_payreq_noncestr", f);
        bundle.putString("_wxapi_payreq_timestamp", g);
        bundle.putString("_wxapi_payreq_packagevalue", h);
        bundle.putString("_wxapi_payreq_sign", i);
    }
}
