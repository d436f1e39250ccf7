/*
 * Builds the tourist login, tourist-check and tourist-bind endpoint URLs by appending fixed paths
 * to the server URL read from PeldaDexSDK on each call.
 */
package com.peldadex.sdk.constants;

import com.peldadex.sdk.PeldaDexSDK;

public class UrlConstants {

    public static String getTouristLoginUrl() {
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/touristLogin";
    }

    public static String getCanTouristLoginUrl() {
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/canTouristLogin";
    }

    public static String getTouristBindUrl() {
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/touristBind";
    }
}
