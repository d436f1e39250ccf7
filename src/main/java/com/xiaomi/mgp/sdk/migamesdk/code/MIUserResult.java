/*
 * Collects the login result from whichever channel the user signed in with: each for method builds
 * a fresh nested result from its arguments and stores it in that channel's field, and the getters
 * hand it back. Fields of channels that were not filled stay null, and filling one channel never
 * clears another, so readers must null-check each getter. Every for method takes its values by
 * position without checking them.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

/**
 * 各登录渠道返回的用户登录结果
 */
public class MIUserResult {

    /**
     * MiPassportResult has no setters of its own, so this field is filled only through
     * forMiPassport or setPassportResult.
     */
    private MiPassportResult passportResult;
    private GoogleResult     googleResult;
    private FacebookResult   facebookResult;
    private TencentResult    tencentResult;
    private WechatResult     wechatResult;
    private LatinGameBoxResult latinGameBoxResult;
    private VisitorResult visitorResult;
    // getter

    public FacebookResult getFacebookResult() {
        return facebookResult;
    }

    public GoogleResult getGoogleResult() {
        return googleResult;
    }

    public LatinGameBoxResult getLatinGameBoxResult() {
        return latinGameBoxResult;
    }

    public MiPassportResult getPassportResult() {
        return passportResult;
    }

    public TencentResult getTencentResult() {
        return tencentResult;
    }

    public VisitorResult getVisitorResult() {
        return visitorResult;
    }

    public WechatResult getWechatResult() {
        return wechatResult;
    }

    // set

    public void setFacebookResult(FacebookResult facebookResult) {
        this.facebookResult = facebookResult;
    }

    public void setGoogleResult(GoogleResult googleResult) {
        this.googleResult = googleResult;
    }

    public void setLatinGameBoxResult(LatinGameBoxResult latinGameBoxResult) {
        this.latinGameBoxResult = latinGameBoxResult;
    }

    public void setPassportResult(MiPassportResult passportResult) {
        this.passportResult = passportResult;
    }

    public void setTencentResult(TencentResult tencentResult) {
        this.tencentResult = tencentResult;
    }

    public void setVisitorResult(VisitorResult visitorResult) {
        this.visitorResult = visitorResult;
    }

    public void setWechatResult(WechatResult wechatResult) {
        this.wechatResult = wechatResult;
    }

    /**
     * Has getters only; its private fields are written directly by forMiPassport, which the
     * enclosing class is allowed to do, so an instance created elsewhere keeps every field null.
     */
    public static class MiPassportResult {
        private String accessToken;
        private String code;
        /**
         * Kept as a String here, while TencentResult stores its expiry as a long.
         */
        private String expiresIn;
        private String macAlogorithm;
        private String macKey;
        private String scope;
        private String state;
        private String tokenType;

        public MiPassportResult() {
        }

        // getter
        public String getAccessToken() {
            return accessToken;
        }

        public String getCode() {
            return code;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public String getMacAlogorithm() {
            return macAlogorithm;
        }

        public String getMacKey() {
            return macKey;
        }

        public String getScope() {
            return scope;
        }

        public String getState() {
            return state;
        }

        public String getTokenType() {
            return tokenType;
        }
    }

    /**
     * WechatResult, TencentResult, GoogleResult and FacebookResult have public setters, so they
     * can also be filled outside the for methods and passed to the matching setter.
     */
    public static class WechatResult {
        private String code;
        private String state;
        private String url;

        public WechatResult() { }

        public String getCode() {
            return code;
        }

        public String getState() {
            return state;
        }

        public String getUrl() {
            return url;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class TencentResult {
        private String access_token;
        private long expires_time;
        private String openid;

        public TencentResult() {
        }

        // getter
        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_time() {
            return expires_time;
        }

        public String getOpenid() {
            return openid;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setExpires_time(long expires_time) {
            this.expires_time = expires_time;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }
    }

    public static class GoogleResult {
        private String authCode;
        private String email;
        private String id;
        private String token;

        public GoogleResult() {
        }

        // getter
        public String getAuthCode() {
            return authCode;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }


    /**
     * Holds a single id; forLatinGameBox stores its sessionId argument here through the
     * one-argument constructor.
     */
    public static class LatinGameBoxResult {
        private String userId;

        public LatinGameBoxResult() {}

        public LatinGameBoxResult(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * No explicit constructor; the implicit one leaves userId and appid at 0 and token null until
     * forVisitor or the setters fill them.
     */
    public static class VisitorResult{
        private long userId;
        private String token;
        private long appid;


        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getAppid() {
            return appid;
        }

        public void setAppid(long appid) {
            this.appid = appid;
        }
    }

    public static class FacebookResult {
        private String appId;
        private String token;
        private String userId;

        public FacebookResult() {
        }

        // getter
        public String getAppId() {
            return appId;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }


    public void forMiPassport(String accessToken, String expiresIn, String scope, String code, String state, String tokenType, String macKey, String macAlogorithm){
        // Takes eight Strings by position in an order that differs from the field order
        // (accessToken, expiresIn, scope, code, state, tokenType, macKey, macAlogorithm); passing
        // them in field order would still compile and put code into expiresIn, expiresIn into
        // scope and so on.
        MiPassportResult miPassportResult = new MiPassportResult();
        miPassportResult.accessToken = accessToken;
        miPassportResult.expiresIn = expiresIn;
        miPassportResult.scope = scope;
        miPassportResult.code = code;
        miPassportResult.state = state;
        miPassportResult.tokenType = tokenType;
        miPassportResult.macKey = macKey;
        miPassportResult.macAlogorithm = macAlogorithm;
        // Replaces any earlier passport result; the previous object is not modified.
        this.passportResult = miPassportResult;
    }


    public void forGoogle(String token, String id, String authCode, String email) {
        // Parameter order is token, id, authCode, email, which again differs from the field order;
        // all are Strings, so a swap is not caught at compile time.
        GoogleResult googleResult = new GoogleResult();
        googleResult.setToken(token);
        googleResult.setId(id);
        googleResult.setAuthCode(authCode);
        googleResult.setEmail(email);
        this.googleResult = googleResult;
    }

    public void forLatinGameBox(String sessionId){
        // The value passed in as sessionId ends up as LatinGameBoxResult.userId, so
        // getLatinGameBoxResult().getUserId() returns the session id.
        LatinGameBoxResult latinGameBoxResult = new LatinGameBoxResult(sessionId);
        this.latinGameBoxResult = latinGameBoxResult;
    }



    public void forFacebook(String token, String userId, String appId) {
        // Order is token, userId, appId; all three are Strings and none are checked.
        FacebookResult facebookResult = new FacebookResult();
        facebookResult.setToken(token);
        facebookResult.setUserId(userId);
        facebookResult.setAppId(appId);
        this.facebookResult = facebookResult;
    }

    public void forTencentResult(String openid, String accessToken, long expiresTime){
        // Only expiresTime is a long, so openid and accessToken are the pair a caller could swap
        // unnoticed.
        TencentResult tencentResult = new TencentResult();
        tencentResult.setOpenid(openid);
        tencentResult.setAccess_token(accessToken);
        tencentResult.setExpires_time(expiresTime);
        this.tencentResult = tencentResult;
    }

    public void forWechatResult(String code, String state, String url) {
        WechatResult wechatResult = new WechatResult();
        wechatResult.setCode(code);
        wechatResult.setState(state);
        wechatResult.setUrl(url);
        this.wechatResult = wechatResult;
    }

    public void forVisitor(long appid, long userId, String token){
        // appid and userId are both long and come first, so swapping them compiles; for example
        // forVisitor(5, 9, t) stores appid 5 and userId 9.
        VisitorResult visitorResult = new VisitorResult();
        visitorResult.setAppid(appid);
        visitorResult.setUserId(userId);
        visitorResult.setToken(token);
        this.visitorResult = visitorResult;
    }
}
