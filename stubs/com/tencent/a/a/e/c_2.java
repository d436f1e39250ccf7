/*
 * Stand-in for the WeChat open SDK's payment answer.
 */
package com.tencent.a.a.e;

import com.tencent.a.a.d.BaseResp;

public class c_2 extends BaseResp {
}
