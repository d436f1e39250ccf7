/*
 * Builds full endpoint URLs by joining one base URL, stored on a lazily created singleton, to
 * fixed relative paths. setBaseUrl must run before any getter; while baseurl is still null, string
 * concatenation gives "null" followed by the path, e.g. "nulluser/login".
 */
package com.xiaomi.mgp.sdk.migamesdk.constant;

public class UrlPath {

    private String baseurl;

    private UrlPath() {
    }

    private static UrlPath mInstance;


    /**
     * The paths have no leading slash, so the base URL must end with its own separator for the
     * joined URL to be well formed.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseurl = baseUrl;

    }


    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static UrlPath getInstance() {
        if (null == mInstance) {
            mInstance = new UrlPath();
        }

        return mInstance;
    }

    public String login() {
        return baseurl + "user/login";
    }

    public String canTouristLogin() {
        return baseurl + "user/canTouristLogin";
    }

    public String touristBind() {
        return baseurl + "user/touristBind";
    }

    public String touristLogin() {
        return baseurl + "user/touristLogin";
    }

    public String createOrder() {
        return baseurl + "order/createOrder";
    }

    public String queryOrder() {
        return baseurl + "order/queryOrder";
    }

    public String validateReceipt() {
        return baseurl + "pay/googlepay/validateReceipt";
    }

    /**
     * Returns the same URL as createOrder.
     */
    public String subscribeGoods() {
        return baseurl + "order/createOrder";
    }

    public String unsubscribeGoods() {
        return baseurl + "order/unsubscribe";
    }
}
