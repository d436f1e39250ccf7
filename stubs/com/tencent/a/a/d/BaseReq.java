/*
 * Stand-in for the WeChat open SDK (its classes keep the short names the project's code uses): a
 * request to WeChat, written into the intent that goes out to the WeChat app.
 */
package com.tencent.a.a.d;

import android.os.Bundle;

public abstract class BaseReq {
    /**
     * WeChat's command type: 1 sign-in, 5 payment.
     */
    public abstract int type();

    public abstract void toBundle(Bundle bundle);
}
