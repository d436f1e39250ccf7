/*
 * Drives the SDK's account flows end to end: init, the login chooser, stored sessions, direct
 * logins by type, QQ and WeChat sign-in, binding a visitor account, and switching account. Each
 * test gets a fresh GameHost from start() and stops its server in stop(). Steps call the
 * MIPlatform singleton, click chooser rows found by fragment tag, feed in QQ or WeChat answers,
 * and assert on the callback lines logged under TAG and on what the server recorded. ShadowLog is
 * cleared between steps so the next awaitLog can only match the callback that follows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Init, login, bind and switch account through MIPlatform on the started AppActivity, against
 * the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiLoginTest {
    /**
     * All result callbacks (onInitResult, onLoginResult, onBindResult) are read from the log under
     * this tag.
     */
    private static final String TAG = MIConst.compositeTag;
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    private void choose(String tag, String label) throws Exception {
        // Waits for the dialog under tag to have a view, then clicks the row whose label matches;
        // an absent label gives null from get and a NullPointerException.
        DialogFragment chooser = host.dialog(tag);
        GameHost.rows(chooser, "recycle_login").get(label).performClick();
    }

    private String loginAsVisitor() throws Exception {
        // login() with no type opens the chooser under "mi_login" here, because the host starts
        // with no stored session.
        MIPlatform.getInstance().login();
        choose("mi_login", "游客登录");
        String result = GameHost.awaitLog(TAG, "onLoginResult(");
        // The result is captured before clearing, so callers still get the line while later awaits
        // see only newer callbacks.
        ShadowLog.clear();
        return result;
    }

    /**
     * QQ answers the login it was started for with an account.
     */
    private void answerAsQQ(String openid) throws Exception {
        // QQ is started for a result from the host activity; asserting its package proves the QQ
        // path was taken before the answer is fed back.
        ShadowActivity.IntentForResult toQQ = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getPackage());
        // The JSON mirrors QQ's key_response payload. Its openid is what the server later receives
        // as extension.uid, as the QQ test checks.
        Intent answer = new Intent().putExtra("key_response",
                "{\"openid\":\"" + openid + "\",\"access_token\":\"qq-token\",\"expires_time\":7776000}");
        shadowOf(host.activity).receiveResult(toQQ.intent, Activity.RESULT_OK, answer);
    }

    /**
     * WeChat answers the sign-in it was asked for with the given code.
     */
    private static void answerAsWeChat(Intent toWeChat, String code) {
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        // The state is copied from the request so the answer matches the sign-in WeChat was asked
        // for.
        answer.state = toWeChat.getStringExtra("_wxapi_sendauth_req_state");
        GameHost.answerAsWeChat(answer);
    }

    @Test
    public void initReportsSuccessAfterTheVisitorCheck() {
        // The "1, " after the paren ties the check to one result code; the request list shows init
        // asked the server whether visitor login is allowed.
        assertNotNull(GameHost.lastLog(TAG, "onInitResult(1, "));
        assertTrue(host.server.requests().contains("user/canTouristLogin"));
    }

    @Test
    public void visitorLoginFromTheChooserAndClosingIt() throws Exception {
        MIPlatform.getInstance().login();
        DialogFragment chooser = host.dialog("mi_login");
        // The chooser has exactly these four rows: visitor login, WeChat, QQ and Xiaomi account. A
        // HashSet comparison ignores their order.
        assertEquals(new HashSet<>(Arrays.asList("游客登录", "微信", "QQ", "小米账号")),
                GameHost.rows(chooser, "recycle_login").keySet());
        GameHost.rows(chooser, "recycle_login").get("游客登录").performClick();
        String result = GameHost.awaitLog(TAG, "onLoginResult(");
        // A visitor login reports visitorFlag=1 and channelId 0, and its userId must equal the one
        // the server sent back from user/touristLogin.
        assertTrue(result, result.startsWith("onLoginResult(4, MIUserInfo{visitorFlag=1, channelId=0"));
        long userId = host.server.lastAnswer("user/touristLogin").getLong("userId");
        assertTrue(result, result.contains("userId=" + userId));
        String token = host.server.lastAnswer("user/touristLogin").getString("token");
        // No SDK log line under "MiGameSDK" may contain the session token, the text
        // uniqueIdentify, or the client private key.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiGameSDK")) {
            assertFalse(item.msg, item.msg.contains(token) || item.msg.contains("uniqueIdentify")
                    || item.msg.contains(MiGameSdk.getInstance().getClientPrivateKey()));
        }

        MIPlatform.getInstance().switchAccount();
        GameHost.view(host.dialog("mi_switch"), "btn_close_login").performClick();
        // Closing the switch dialog reports code 5 with the close description rather than a login.
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(5, ").contains("desc='关闭登录'"));
    }

    @Test
    public void storedSessionLogsInWithoutTheChooserUntilTheServerForgetsIt() throws Exception {
        String first = loginAsVisitor();
        // With a visitor session stored, the second login goes straight to user/login without
        // showing the chooser and returns the same userId.
        MIPlatform.getInstance().login();
        String again = GameHost.awaitLog(TAG, "onLoginResult(");
        assertFalse(host.showing("mi_login"));
        assertEquals("user/login", host.server.requests().get(host.server.requests().size() - 1));
        // Pulls the digits after userId= out of the first result; if there were none, replaceAll
        // would return the whole line and the check below would fail.
        String userId = first.replaceAll(".*userId=(\\d+).*", "$1");
        assertTrue(again, again.startsWith("onLoginResult(4, ") && again.contains("userId=" + userId));

        // The new server knows no sessions, so the stored one is refused and login must fall back
        // to the chooser; host.dialog fails after ten seconds if it never appears.
        host.restartServer();
        MIPlatform.getInstance().login();
        host.dialog("mi_login");
    }

    @Test
    public void theStoredSessionsLoadingScreenOutlivesARotation() throws Exception {
        loginAsVisitor();
        MIPlatform.getInstance().login();
        // Waits until the loading dialog shown during a stored-session login is up, then recreates
        // the activity while that login is still pending.
        host.dialog("mi_loading");
        host.activity.recreate();
        // idle runs the tasks already queued on the main thread without advancing the clock, so
        // the recreated fragment is restored before the check.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment loading = (DialogFragment) AppActivity.Get().getFragmentManager().findFragmentByTag("mi_loading");
        assertTrue(loading != null && loading.getDialog().isShowing());
        // Right after the rotation no result has been logged yet; the login then completes with
        // code 4 on the new activity.
        assertNull(GameHost.lastLog(TAG, "onLoginResult("));
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(").startsWith("onLoginResult(4, "));
    }

    @Test
    public void xiaomiAccountLoginByType() throws Exception {
        // Type 10 logs in without the chooser and reports channelId 10, and the server receives a
        // session value starting with V3_ in the request's extension.
        MIPlatform.getInstance().login(host.activity, 10);
        String result = GameHost.awaitLog(TAG, "onLoginResult(");
        assertTrue(result, result.startsWith("onLoginResult(4, MIUserInfo{visitorFlag=0, channelId=10"));
        assertTrue(host.server.lastRequest("user/login").getJSONObject("extension").getString("session").startsWith("V3_"));
    }

    @Test
    public void directLoginsReportWithoutLeavingALoadingScreen() throws Exception {
        // Type 0 gives a visitor login directly, both from a fresh start and after switching to a
        // visitor through the switch dialog.
        MIPlatform.getInstance().login(host.activity, 0);
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(").startsWith("onLoginResult(4, MIUserInfo{visitorFlag=1"));
        ShadowLog.clear();
        MIPlatform.getInstance().switchAccount();
        choose("mi_switch", "游客登录");
        GameHost.awaitLog(TAG, "onLoginResult(4");
        ShadowLog.clear();
        MIPlatform.getInstance().login(host.activity, 0);
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(").startsWith("onLoginResult(4, MIUserInfo{visitorFlag=1"));

        // After a type-10 login, login() with no type uses the stored session, and no "mi_loading"
        // dialog is left registered once its result is in.
        MIPlatform.getInstance().login(host.activity, 10);
        GameHost.awaitLog(TAG, "onLoginResult(4, MIUserInfo{visitorFlag=0, channelId=10");
        ShadowLog.clear();
        MIPlatform.getInstance().login();
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(").startsWith("onLoginResult(4, "));
        assertFalse(host.showing("mi_loading"));
    }

    @Test
    public void qqLoginAnswersThroughTheActivityResult() throws Exception {
        MIPlatform.getInstance().login();
        // Choosing QQ starts QQ for a result; the answer carries channelId 5 in the result, and
        // its openid reaches the server as extension.uid.
        choose("mi_login", "QQ");
        answerAsQQ("qq-openid-1");
        String result = GameHost.awaitLog(TAG, "onLoginResult(");
        assertTrue(result, result.startsWith("onLoginResult(4, MIUserInfo{visitorFlag=0, channelId=5"));
        assertEquals("qq-openid-1", host.server.lastRequest("user/login").getJSONObject("extension").getString("uid"));
    }

    @Test
    public void weChatLoginAnswersThroughTheEntryActivity() throws Exception {
        GameHost.installWeChat();
        MIPlatform.getInstance().login();
        choose("mi_login", "微信");
        // The authorization request must reach the installed WeChat package and ask for the
        // snsapi_userinfo scope.
        Intent toWeChat = GameHost.sentTo(GameHost.WECHAT_PACKAGE);
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

        // The code from WeChat's answer is sent to the server as extension.uid, and the login
        // reports channelId 4.
        answerAsWeChat(toWeChat, "wx-code-1");
        String result = GameHost.awaitLog(TAG, "onLoginResult(");
        assertTrue(result, result.startsWith("onLoginResult(4, MIUserInfo{visitorFlag=0, channelId=4"));
        assertEquals("wx-code-1", host.server.lastRequest("user/login").getJSONObject("extension").getString("uid"));
    }

    @Test
    public void directLoginRefusedByTheServerOpensTheChooser() throws Exception {
        GameHost.installWeChat();
        MIPlatform.getInstance().login(host.activity, 4);
        // A direct type-4 login answered with an empty code is not completed; instead the chooser
        // is shown for another try.
        answerAsWeChat(GameHost.sentTo(GameHost.WECHAT_PACKAGE), "");
        host.dialog("mi_login");
    }

    @Test
    public void weChatLoginWithoutWeChatFails() throws Exception {
        // WeChat is not installed in this test, so choosing it shows a toast and reports code 5
        // with channelId 4.
        MIPlatform.getInstance().login();
        choose("mi_login", "微信");
        assertEquals("未检测到微信，请安装后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(").startsWith("onLoginResult(5, MIUserInfo{visitorFlag=0, channelId=4"));
    }

    @Test
    public void unsupportedLoginTypeIsRefused() {
        // Type 99 matches no channel; the refusal is only a toast, and no dialog or server call is
        // checked.
        MIPlatform.getInstance().login(99);
        assertEquals("not support current channel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorBindsQQAndLogsInWithIt() throws Exception {
        loginAsVisitor();
        long visitorId = host.server.lastAnswer("user/touristLogin").getLong("userId");
        // bind() first shows the guide dialog; its bind button leads to the bind chooser, which
        // offers only the three non-visitor channels.
        MIPlatform.getInstance().bind();
        GameHost.view(host.dialog("mi_guide"), "btn_guide_bind").performClick();
        DialogFragment bind = host.dialog("mi_bind");
        assertEquals(new HashSet<>(Arrays.asList("微信", "QQ", "小米账号")), GameHost.rows(bind, "recycle_login_binding").keySet());
        GameHost.rows(bind, "recycle_login_binding").get("QQ").performClick();
        answerAsQQ("qq-openid-2");
        String bound = GameHost.awaitLog(TAG, "onBindResult(");
        // Binding reports code 8 with channelId 5 while keeping the visitor's userId, so the QQ
        // account is attached to the same user.
        assertTrue(bound, bound.startsWith("onBindResult(8, MIUserInfo{visitorFlag=0, channelId=5")
                && bound.contains("userId=" + visitorId));

        ShadowLog.clear();
        MIPlatform.getInstance().login();
        String login = GameHost.awaitLog(TAG, "onLoginResult(");
        // A later login uses the bound QQ channel and still returns the same userId.
        assertTrue(login, login.contains("channelId=5") && login.contains("userId=" + visitorId));

        MIPlatform.getInstance().bind();
        // The account is no longer a visitor, so bind() is refused with a toast.
        assertEquals("仅限于游客账号使用此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindRefusedByTheServerReportsFailure() throws Exception {
        MIPlatform.getInstance().login();
        choose("mi_login", "QQ");
        // This QQ openid first gets its own account through a normal login; a visitor login is
        // then made through the switch dialog.
        answerAsQQ("qq-openid-3");
        GameHost.awaitLog(TAG, "onLoginResult(4");
        MIPlatform.getInstance().switchAccount();
        choose("mi_switch", "游客登录");
        GameHost.awaitLog(TAG, "onLoginResult(4, MIUserInfo{visitorFlag=1");

        MIPlatform.getInstance().bind();
        GameHost.view(host.dialog("mi_guide"), "btn_guide_bind").performClick();
        GameHost.rows(host.dialog("mi_bind"), "recycle_login_binding").get("QQ").performClick();
        // Binding the visitor to the same openid, which already has an account, is refused and
        // reported with code 9.
        answerAsQQ("qq-openid-3");
        assertTrue(GameHost.awaitLog(TAG, "onBindResult(").startsWith("onBindResult(9, "));
    }

    @Test
    public void switchAccountOpensTheChooserAndReportsTheNewLogin() throws Exception {
        loginAsVisitor();
        MIPlatform.getInstance().switchAccount();
        // Choosing the Xiaomi account row in the switch chooser logs in with channelId 10.
        choose("mi_switch", "小米账号");
        assertTrue(GameHost.awaitLog(TAG, "onLoginResult(").startsWith("onLoginResult(4, MIUserInfo{visitorFlag=0, channelId=10"));

        ShadowLog.clear();
        // With switching by click enabled, tapping the progress layout of the stored-session
        // loading screen opens the switch chooser, from which a visitor login follows.
        MIPlatform.getInstance().setCanSwitchAccountByClick(true);
        MIPlatform.getInstance().login();
        GameHost.view(host.dialog("mi_loading"), "layout_progress").performClick();
        choose("mi_switch", "游客登录");
        assertNotNull(GameHost.awaitLog(TAG, "onLoginResult(4, MIUserInfo{visitorFlag=1"));
    }
}
