/*
 * Stand-in for the WeChat open SDK's sign-in messages: a_2 asks WeChat for an auth code with the
 * given scope (c) and state (d); b_2 carries WeChat's answer, the auth code (e), the state (f) and
 * the url (g).
 */
package com.tencent.a.a.d;

import android.os.Bundle;

public class c_2 {

    public static class a_2 extends BaseReq {
        public String c;
        public String d;

        @Override
        public int type() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putString("_wxapi_sendauth_req_scope", c);
            bundle.putString("_wxapi_sendauth_req_state", d);
        }
    }

    public static class b_2 extends BaseResp {
        public String e;
        public String f;
        public String g;

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            e = bundle.getString("_wxapi_sendauth_resp_token");
            f = bundle.getString("_wxapi_sendauth_resp_state");
            g = bundle.getString("_wxapi_sendauth_resp_url");
        }
    }
}
