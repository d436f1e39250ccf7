/*
 * Sets up each test's world in Robolectric: it clears the static state of the listed SDK classes,
 * starts an SdkServer on the base URL read from the SDK settings asset, launches AppActivity, and
 * blocks until the SDK logs its init result. The tests then drive the app through MIPlatform and
 * observe it through these helpers. await and awaitLog pump the paused main looper until log
 * lines, dialogs or started intents appear. dialog, rows, view and text read the SDK's dialog
 * fragments. installWeChat, sentTo and answerAsWeChat play the WeChat side of a round trip.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.MiGameVisitorID;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPayPresenter;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPlatform;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserPresenter;
import com.xiaomi.mgp.sdk.migamesdk.code.PreferencesUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;
import com.xiaomi.mgp.sdk.wxapi.WXEntryActivity;
import com.tendcloud.tenddata.TDGAAccount;

import org.cocos2dx.javascript.ad.MImoManager;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/**
 * The game as Robolectric hosts it: the SDK server stand-in on the settings' base URL, and
 * AppActivity started as the launcher starts it. Each run starts from a fresh process state.
 */
public class GameHost {
    /**
     * Package of the WeChat app as the WeChat SDK names it; installWeChat installs under it and
     * sentTo matches intents against it.
     */
    public static final String WECHAT_PACKAGE = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
    /**
     * Not final because restartServer swaps in a new instance; tests read it for recorded requests
     * and answers.
     */
    public SdkServer server;
    public final AppActivity activity;

    public GameHost() throws Exception {
        // Static fields of these classes would otherwise keep singletons and cached sessions from
        // an earlier test in the same JVM, so every static non-final field declared on them is
        // cleared first.
        for (Class<?> type : new Class<?>[]{MiGameSdk.class, MIPlatform.class, MIUserPresenter.class,
                MIPayPresenter.class, PreferencesUtils.class, MiGameVisitorID.class, MImoManager.class,
                TDGAAccount.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Booleans get false and every other type gets null, so each SDK singleton is
                    // rebuilt on its next use.
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // Cleared before the activity starts so the awaitLog below can only match this run's init
        // line, not one left by a previous test.
        ShadowLog.clear();
        // The server must be listening before the activity is built, because init sends its first
        // request (user/canTouristLogin, per the login tests) during setup.
        server = SdkServer.start(serverBaseUrl());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Returns only once the init result is logged, so a test starts with init finished.
        awaitLog(MIConst.compositeTag, "onInitResult(");
    }

    /**
     * A new server in place of the old one: it knows no users, tokens or orders.
     */
    public void restartServer() throws Exception {
        // The old server is stopped before the new one starts on the same base URL, which both
        // read from the same settings.
        server.stop();
        server = SdkServer.start(serverBaseUrl());
    }

    public static String serverBaseUrl() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(MiGameSdk.SETTINGS_FILE)) {
            // The \A delimiter makes next() return the whole stream as one token, so the full JSON
            // text is read in one call.
            String settings = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The URL sits at params.serverBaseUrl in the settings JSON; a missing key makes
            // getJSONObject or getString throw a JSONException.
            return new JSONObject(settings).getJSONObject("params").getString("serverBaseUrl");
        }
    }

    /**
     * Runs the main thread, letting time pass, until a message under tag starts with prefix;
     * returns the newest such message, or fails after ten seconds.
     */
    public static String awaitLog(String tag, String prefix) throws Exception {
        // lastLog is called again after the wait because the lambda cannot hand its value out; if
        // a later matching line lands between the two calls, that newer one is returned.
        await(() -> lastLog(tag, prefix) != null);
        return lastLog(tag, prefix);
    }

    /**
     * Runs the main thread, letting time pass, until the condition holds, or fails after ten
     * seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not the looper's clock, so the idleFor calls below do
        // not use it up.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            // Advancing the paused main looper by 100 ms runs posted and delayed tasks such as
            // timers, retries and dialog transactions.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads, such as network calls to the server,
            // time to make progress between polls.
            Thread.sleep(5);
        }
    }

    /**
     * The SDK dialog added under tag, once it is showing.
     */
    public DialogFragment dialog(String tag) throws Exception {
        // A fragment found by tag but with no view yet has not run onCreateView, so its rows and
        // ids could not be looked up.
        await(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        // Looked up again after the wait; the cast throws ClassCastException if something other
        // than a DialogFragment holds the tag.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The next intent the app started for the app of packageName, once it has been sent.
     */
    public static Intent sentTo(String packageName) throws Exception {
        // A one-element array lets the lambda pass the matching intent out, since it may capture
        // only effectively final locals.
        final Intent[] sent = new Intent[1];
        await(() -> {
            Intent next;
            // Drains the queue of started activities. Intents for other packages, or with no
            // component, are consumed and dropped on the way, so a later call will not see them.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && packageName.equals(next.getComponent().getPackageName())) {
                    sent[0] = next;
                    return true;
                }
            }
            return false;
        });
        return sent[0];
    }

    /**
     * WeChat as the device has it: signed with WeChat's certificate, which the WeChat SDK checks,
     * and naming its payment entry.
     */
    public static void installWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT_PACKAGE;
        // The signature string is read by reflection from the WeChat SDK class, so the installed
        // package carries exactly the certificate the SDK compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT_PACKAGE;
        wechat.applicationInfo.metaData = new Bundle();
        // Meta-data entry naming WeChat's payment entry class, which the WeChat SDK reads from the
        // installed package.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * WeChat answers with resp as WeChat sends it: through the WeChat SDK's channel to the app's
     * entry activity.
     */
    public static void answerAsWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send starts an activity through the application, and getNextStartedActivity below takes
        // that intent off the shadow's queue; if nothing was started it returns null and putExtra
        // throws.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Building and setting up WXEntryActivity with the intent delivers the answer as WeChat's
        // return into the app would.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /**
     * Only checks that a fragment is registered under tag, without waiting and without requiring a
     * view, so it suits checking that a dialog is absent.
     */
    public boolean showing(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag) != null;
    }

    public static View view(DialogFragment dialog, String idName) {
        // The id is looked up by resource name through ResourcesUtils rather than through R, and
        // getView() must already be non-null, as dialog() ensures.
        return dialog.getView().findViewById(ResourcesUtils.getViewId(dialog.getActivity(), idName));
    }

    public static String text(DialogFragment dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /**
     * The rows of a dialog's list, by their label.
     */
    public static Map<String, View> rows(DialogFragment dialog, String listIdName) {
        RecyclerView list = (RecyclerView) view(dialog, listIdName);
        // RecyclerView creates its row views only during layout, so it is measured and laid out at
        // 2000 by 2000 pixels to bind the rows; rows beyond that area would not be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row is keyed by its first text found depth-first. Two rows with the same label
            // keep only the later one, and a row with no TextView is keyed under null; the
            // LinkedHashMap keeps display order.
            rows.put(findText(row), row);
        }
        return rows;
    }

    private static String findText(View view) {
        // Subclasses of TextView, such as Button, also match here, so a row's label is whichever
        // text-bearing view comes first.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public static String lastLog(String tag, String prefix) {
        String found = null;
        // Scans every line logged under tag and keeps overwriting found, so the newest match wins;
        // returns null when nothing matches, which callers use as "not yet".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg;
            }
        }
        return found;
    }

    public void stop() {
        // Only the server is stopped; the activity is left as Robolectric holds it.
        server.stop();
    }
}
