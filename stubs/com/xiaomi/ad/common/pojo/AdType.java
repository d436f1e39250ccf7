/*
 * Stand-in for the Mimo ad SDK's ad types: only the one the game uses.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_REWARDED_VIDEO
}
