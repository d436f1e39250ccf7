/*
 * Stand-in for the Xiaomi account OAuth SDK's result: access token (a), expiry in seconds (b),
 * scope (c), state (d), token type (e), mac key (f), mac algorithm (g) and code (h).
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String accessToken;
    private final String expiresIn;
    private final String scope;
    private final String macKey;

    XiaomiOAuthResults(String accessToken, String expiresIn, String scope, String macKey) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.scope = scope;
        this.macKey = macKey;
    }

    public String a() {
        return accessToken;
    }

    public String b() {
        return expiresIn;
    }

    public String c() {
        return scope;
    }

    public String d() {
        return "";
    }

    public String e() {
        return "mac";
    }

    public String f() {
        return macKey;
    }

    public String g() {
        return "HmacSha1";
    }

    public String h() {
        return "";
    }

    @Override
    public String toString() {
        return "XiaomiOAuthResults{accessToken=" + accessToken + ", expiresIn=" + expiresIn + ", scope=" + scope + "}";
    }
}
