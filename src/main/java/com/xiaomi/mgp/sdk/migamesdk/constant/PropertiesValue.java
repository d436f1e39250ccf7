/*
 * Holds the SDK version as an integer constant.
 */
package com.xiaomi.mgp.sdk.migamesdk.constant;

public class PropertiesValue {
    public static final int sdkVersion = 1;
}
