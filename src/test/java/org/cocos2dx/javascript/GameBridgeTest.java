/*
 * Robolectric tests that start the game through GameHost and then call the static entry points the
 * scripts use. They check the effects through Android shadows, files on external storage and log
 * lines found by GameHost.lastLog. Each test gets a fresh GameHost, started before it and stopped
 * after it, so the activity returned by AppActivity.Get is that test's own.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.javascript.ad.MImoManager;
import org.cocos2dx.javascript.stats.TalkingDataStats;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The static calls the game's scripts make on the started AppActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * Holds the started game for one test; start replaces it before every test.
     */
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void startAsksForPermissionsAndStartsTalkingData() {
        // Get must return the very activity GameHost started, which shows onCreate set the static
        // field.
        assertSame(host.activity, AppActivity.Get());
        // assertArrayEquals compares position by position, so the last request must list exactly
        // these three permissions in this sequence.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        assertNotNull(GameHost.lastLog("TalkingDataGA", "init appId=" + MIConst.TalkingDataAPPID));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each call swaps the shadowed active network, and getNetworkType is read straight after.
        // Wi-Fi gives 1, LTE 4, UMTS 3, and no active network (null) gives 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, MIUtils.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, MIUtils.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, MIUtils.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, MIUtils.getNetworkType());
    }

    @Test
    public void writeToDiskAppendsToTodaysFileAndDeleteFileEmptiesIt() throws Exception {
        MIUtils.writeToDisk("a");
        MIUtils.writeToDisk("b");
        File dir = new File(Environment.getExternalStorageDirectory(), "ddz");
        // The expected file is today's date as yyyy-MM-dd plus .txt in the ddz folder on external
        // storage.
        File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        // Both writes must land in the same file, each ending in a newline, with "a" first. The
        // file text is passed as the message so a failure shows it.
        assertTrue(text, text.startsWith("a\n") && text.contains("\nb\n"));

        // deleteFile must empty the ddz folder but keep the folder itself.
        MIUtils.deleteFile();
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void rewardedVideoEventsReachTheScripts() {
        // Before initMimoSdk, a load event must send nothing to the scripts' MiAdListen.
        MImoManager.MimoDispatchEvent("Load_AD_REWARDED_VIDEO");
        assertNull(GameHost.lastLog(Cocos2dxJavascriptJavaBridge.TAG, "MiAdListen("));

        MImoManager.initMimoSdk();
        MImoManager.MimoDispatchEvent("Load_AD_REWARDED_VIDEO");
        assertNotNull(GameHost.lastLog(Cocos2dxJavascriptJavaBridge.TAG, "MiAdListen({\"status\":\"onAdLoaded\""));
        // A show is expected to report the reward and then the dismissal, both through MiAdListen.
        MImoManager.MimoDispatchEvent("Show_AD_REWARDED_VIDEO");
        assertNotNull(GameHost.lastLog(Cocos2dxJavascriptJavaBridge.TAG, "MiAdListen({\"status\":\"onStimulateSuccess\""));
        assertNotNull(GameHost.lastLog(Cocos2dxJavascriptJavaBridge.TAG, "MiAdListen({\"status\":\"onAdDismissed\""));

        // A second initMimoSdk must report initMimo with param "1"; comparing the whole string
        // also fixes the JSON field order.
        MImoManager.initMimoSdk();
        assertEquals("MiAdListen({\"status\":\"initMimo\",\"param\":\"1\"})",
                GameHost.lastLog(Cocos2dxJavascriptJavaBridge.TAG, "MiAdListen({\"status\":\"initMimo\""));
    }

    @Test
    public void statisticsRecordTheEventAndTheLevelOfTheDevicesAccount() {
        // The statistics account is expected to be TalkingData's device id.
        String deviceId = TalkingDataGA.getDeviceId(host.activity);
        assertEquals(deviceId, TalkingDataStats.getUserAccout());

        TalkingDataStats.setUserInfo();
        // The event's type becomes the event name and its lever value the level: lever "3" must
        // log setLevel with the device id and 3.
        TalkingDataStats.sendStatics("{\"type\":\"level_up\",\"lever\":\"3\"}");
        assertNotNull(GameHost.lastLog("TalkingDataGA", "onEvent level_up"));
        assertNotNull(GameHost.lastLog("TalkingDataGA", "setLevel " + deviceId + " 3"));

        // The log is cleared first, so the null check below sees only what the malformed JSON
        // produced, which must be no setLevel.
        ShadowLog.clear();
        TalkingDataStats.sendStatics("{not json");
        assertNull(GameHost.lastLog("TalkingDataGA", "setLevel"));
    }
}
