/*
 * Shared constants for the SDK: the dim level for dialog windows, server endpoint paths, server
 * result codes, init results, payment and login type codes, and the names of drawable and string
 * resources for each payment and login option. The integer login codes are the keys that
 * BindFragment switches on to choose its buttons. The resource names are resolved at run time
 * through ResourcesUtils rather than through generated R fields.
 */
package com.xiaomi.mgp.sdk.migamesdk.constant;

public class Constants {


    /**
     * Read by FetchingFragment and LoadingFragment in onStart; BindFragment writes the same 0.8 as
     * a literal, so both places must change together.
     */
    public static final float DIMAMOUNT = 0.8f; // window 背景昏暗值

    /**
     * Relative paths with no leading slash, matching the strings UrlPath appends to its base URL;
     * being protected, they are visible only inside this package and to subclasses.
     */
    public static class severPath {
        protected static final String PATH_USER = "user/login";
        protected static final String PATH_VISITOR_FETCH = "user/canTouristLogin";
        protected static final String PATH_VISITOR_BINDING = "user/touristBind";
        protected static final String PATH_VISITOR_LOGIN = "user/touristLogin";
        protected static final String PATH_ORDER_CREATE = "order/createOrder";
        protected static final String PATH_ORDER_QUERY = "order/queryOrder";
        protected static final String PATH_PAY_CALLBACK_GOOGLE = "pay/googlepay/validateReceipt";
        /**
         * Holds the same path as PATH_ORDER_CREATE, so subscribing goes through the order-creation
         * endpoint.
         */
        protected static final String PATH_GOODS_SUBSCRIBE = "order/createOrder";
        protected static final String PATH_GOODS_UNSUBSCRIBE = "order/unsubscribe";
    }

    /**
     * Integer codes returned by the server for an expired token and for a failed login.
     */
    public static class ServerCode {
        public static final int TOKEN_OUT_OF_DATE = 2003;
        public static final int LOGIN_FAILED = 2004;
    }



    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAILED = 0;

    // 支付类型
    public static final int PAY_GOOGLEPAY = 1;
    /**
     * Payment type codes; the values are not contiguous (1, 2, 4, 11).
     */
    public static final int PAY_MIPAY = 2;
    public static final int PAY_WEPAY = 4;
    public static final int PAY_ALIPAY = 11;

    // 支付渠道静态字符串
    public static final String CHANNEL_GOOGLEPAY = "migame_channel_googlepay";
    public static final String CHANNEL_MIPAY = "migame_channel_mipay";
    public static final String CHANNEL_ALIPAY = "migame_channel_alipay";
    public static final String CHANNEL_WEPAY = "migame_channel_wepay";

    public static final String LOGO_MIPAY = "migame_pay_mipay";
    public static final String LOGO_WEPAY = "migame_pay_wepay";
    public static final String LOGO_ALIPAY = "migame_pay_alipay";
    public static final String LOGO_GOOGLEPAY = "migame_pay_googlepay";


    /**
     * Has the same value, 12, as USER_LATIN.
     */
    public static final int SUBSCRIBE_LATIN = 12;

    // 登录方式
    public static final int USER_GOOGLE = 1;
    /**
     * Login type codes. BindFragment has a case for every one of these except USER_VISITOR (0) and
     * USER_LATIN (12), so those two never get a binding button.
     */
    public static final int USER_WECHAT = 4;
    public static final int USER_TENCENTQQ = 5;
    public static final int USER_FACEBOOK = 9;
    public static final int USER_XIAOMI = 10;
    public static final int USER_VISITOR = 0;
    public static final int USER_LATIN = 12;


    // 按钮登录方式静态图片
    public static final String LOGO_GOOGLE = "migame_login_google";
    public static final String LOGO_FACEBOOK = "migame_login_facebook";
    public static final String LOGO_VISITOR = "migame_login_visitor";
    public static final String LOGO_QQ = "migame_login_qq";
    public static final String LOGO_WEIXIN = "migame_login_weixin";
    public static final String LOGO_XIAOMI = "migame_login_xiaomi";

    // 按钮登录方式静态字符串
    public static final String CHANNEL_GOOGLE = "migame_channel_google";
    public static final String CHANNEL_FACEBOOK = "migame_channel_facebook";
    public static final String CHANNEL_VISITOR = "migame_channel_visitor";
    public static final String CHANNEL_XIAOMI = "migame_channel_xiaomi";
    public static final String CHANNEL_QQ = "migame_channel_qq";
    public static final String CHANNEL_WEIXIN = "migame_channel_weixin";

    /**
     * Two-state flag for visitor login, 1 for true and 0 for false.
     */
    public static final int VISITOR_STATE_TRUE = 0x1;
    public static final int VISITOR_STATE_FALSE = 0x0;

}
