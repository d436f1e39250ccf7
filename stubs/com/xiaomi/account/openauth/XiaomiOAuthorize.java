/*
 * Stand-in for the Xiaomi account OAuth SDK's request builder: app id a(Long), redirect url
 * a(String), scope a(int[]), skip-confirm b(boolean), keep-cookies a(boolean), then a(Activity)
 * asks for an access token. There is no account screen and no account server here: the token is
 * the device account's grant for that app id, redirect url and scope, the same on every request.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class XiaomiOAuthorize {
    private Long appId;
    private String redirectUrl;
    private int[] scope = new int[0];

    public XiaomiOAuthorize a(Long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize a(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize a(int[] scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Whether to skip the confirm screen; there is none here.
     */
    public XiaomiOAuthorize b(boolean skipConfirm) {
        return this;
    }

    /**
     * Whether to keep the account web page's cookies; there is no web page here.
     */
    public XiaomiOAuthorize a(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> a(final Activity activity) {
        final Long requestAppId = appId;
        final String requestRedirectUrl = redirectUrl;
        final int[] requestScope = scope;
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults a() throws XMAuthericationException {
                if (requestAppId == null || TextUtils.isEmpty(requestRedirectUrl)) {
                    throw new XMAuthericationException("invalid app id or redirect url");
                }
                String grant = requestAppId + "|" + requestRedirectUrl + "|" + Arrays.toString(requestScope)
                        + "|" + activity.getPackageName();
                String scopeText = Arrays.toString(requestScope).replaceAll("[\\[\\] ]", "");
                return new XiaomiOAuthResults("V3_" + sha256(grant + "|token"), "7776000", scopeText,
                        sha256(grant + "|mac").substring(0, 16));
            }
        };
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
