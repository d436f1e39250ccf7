/*
 * Static configuration read by the ad and stats code; compositeTag is the log tag every log call
 * in these classes uses.
 */
package org.cocos2dx.javascript;

public class MIConst {

    public static String MimoAppid = "YOUR_MIMO_APP_ID";
    public static String MimoRewardVedioPodId = "YOUR_MIMO_REWARD_VIDEO_POS_ID";
    public static String TalkingDataAPPID = "YOUR_TALKINGDATA_APP_ID";
    public static String TalkingDataChannelId = "warriorwayAndroid";
    public static String compositeTag = "com.warriorway.mi";
}
