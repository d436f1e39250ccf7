/*
 * Exercises the SDK's purchase flows: the pay dialog, payCustom straight to a channel, and
 * subscribe and unsubscribe. WeChat is installed before each test so payment intents have a
 * target. A test logs in with a Xiaomi account and places an order. It reads the intent sent to
 * WeChat, marks the order paid on the server, or leaves it unpaid, before feeding back WeChat's
 * PayResp. It then checks the onPayResult, onSubscribeResult or onUnsubscribeResult line, the
 * result dialog and how often the server was queried.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.mgp.sdk.MiGameOrder;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Pay, payCustom, subscribe and unsubscribe through MIPlatform on the started AppActivity, with
 * WeChat Pay and the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiPayTest {
    private static final String TAG = MIConst.compositeTag;
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost();
        // Installed after the host is built, so it is present for every pay flow here; the failure
        // test removes it again to cover the missing-WeChat case.
        GameHost.installWeChat();
    }

    @After
    public void stop() {
        host.stop();
    }

    private void loginWithXiaomi() throws Exception {
        // Type 10 gives an account that is not a visitor, which pay requires, and clears the log
        // so only payment callbacks remain.
        MIPlatform.getInstance().login(host.activity, 10);
        GameHost.awaitLog(TAG, "onLoginResult(4");
        ShadowLog.clear();
    }

    private static MiGameOrder order(String money) {
        MiGameOrder order = new MiGameOrder();
        order.setProductId("gem_1");
        order.setProductName("Gem");
        order.setProductDesc("one gem");
        // money is a string in the smallest unit: "1999" is shown in the pay dialog as ¥19.99.
        order.setMoney(money);
        order.setCpOrderId("cp-100");
        order.setCpTransparent("level=3");
        return order;
    }

    private static void answerAsWeChat(int errorCode) {
        PayResp answer = new PayResp();
        // Only errCode is set; the tests pass 0 for the completed case and another value for a
        // failed one.
        answer.errCode = errorCode;
        GameHost.answerAsWeChat(answer);
    }

    private static Map<String, String> subscription(String cpOrderId) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", "vip_month");
        params.put("productName", "VIP");
        params.put("productDesc", "one month");
        params.put("money", "3000");
        // A fixed product under a caller-chosen cpOrderId, passed to subscribeGoods and
        // unsubscribeGoods as a map.
        params.put("cpOrderId", cpOrderId);
        params.put("cpTransparent", "");
        return params;
    }

    @Test
    public void payNeedsAnAccountThatIsNotAVisitor() throws Exception {
        // Before any login, pay is refused with a toast.
        MIPlatform.getInstance().pay(host.activity, order("1999"));
        assertEquals("未登录账号,无法进行游戏内购买", ShadowToast.getTextOfLatestToast());

        MIPlatform.getInstance().login();
        GameHost.rows(host.dialog("mi_login"), "recycle_login").get("游客登录").performClick();
        GameHost.awaitLog(TAG, "onLoginResult(4");
        // The toast is reset so the next assertion sees the one from this second pay, not the
        // first.
        ShadowToast.reset();
        MIPlatform.getInstance().pay(host.activity, order("1999"));
        assertEquals("未登录账号,无法进行游戏内购买", ShadowToast.getTextOfLatestToast());
        assertFalse(host.showing("mi_pay"));
        // A visitor is refused the same way: no pay dialog is shown and no order is created on the
        // server.
        assertFalse(host.server.requests().contains("order/createOrder"));
    }

    @Test
    public void paidWeChatOrderEndsInSuccess() throws Exception {
        loginWithXiaomi();
        MiGameOrder order = order("1999");
        MIPlatform.getInstance().pay(host.activity, order);
        DialogFragment pay = host.dialog("mi_pay");
        // The dialog shows the product name with "x1", and the price for money 1999, that is
        // 19.99.
        assertEquals("Gemx1", GameHost.text(pay, "text_pay_goods"));
        assertEquals("¥19.99", GameHost.text(pay, "text_pay_price"));
        GameHost.rows(pay, "recycle_pay").get("微信支付").performClick();

        Intent toWeChat = GameHost.sentTo(GameHost.WECHAT_PACKAGE);
        // The createOrder answer carries its WeChat parameters as a JSON string inside extension,
        // so it is parsed again; prepayid and sign must reach WeChat unchanged.
        JSONObject extension = new JSONObject(host.server.lastAnswer("order/createOrder").getString("extension"));
        assertEquals(extension.getString("prepayid"), toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals(extension.getString("sign"), toWeChat.getStringExtra("_wxapi_payreq_sign"));
        // The order id is read from the order object after pay; marking it paid before WeChat
        // answers lets the SDK's query after the answer find it paid.
        assertTrue(host.server.markPaid(order.getOrderId()));
        answerAsWeChat(0);

        // The whole result line is compared, so the code 6, the order id, the product and the
        // description must all match.
        assertEquals("onPayResult(6, orderId=" + order.getOrderId() + ", productId=gem_1, desc=支付成功)",
                GameHost.awaitLog(TAG, "onPayResult("));
        assertEquals("支付成功", GameHost.text(host.dialog("mi_result"), "text_pay_result_status"));
    }

    @Test
    public void unconfirmedPaymentIsReportedAfterThreeQueries() throws Exception {
        loginWithXiaomi();
        MIPlatform.getInstance().pay(host.activity, order("1999"));
        GameHost.rows(host.dialog("mi_pay"), "recycle_pay").get("微信支付").performClick();
        GameHost.sentTo(GameHost.WECHAT_PACKAGE);
        answerAsWeChat(0);

        String result = GameHost.awaitLog(TAG, "onPayResult(");
        // With the order never marked paid, the SDK queries it three times, then reports code 7
        // with the unconfirmed-payment description and shows the failure result dialog.
        assertTrue(result, result.startsWith("onPayResult(7, ") && result.endsWith("desc=原因：暂未确认订单支付状态)"));
        assertEquals(3, Collections.frequency(host.server.requests(), "order/queryOrder"));
        assertEquals("支付失败", GameHost.text(host.dialog("mi_result"), "text_pay_result_status"));
    }

    @Test
    public void cancelledOrRefusedPaymentFails() throws Exception {
        loginWithXiaomi();
        MIPlatform.getInstance().pay(host.activity, order("1999"));
        GameHost.rows(host.dialog("mi_pay"), "recycle_pay").get("微信支付").performClick();
        GameHost.sentTo(GameHost.WECHAT_PACKAGE);
        answerAsWeChat(-2);
        // With a nonzero errCode the SDK reports code 7 without querying the order at all.
        assertTrue(GameHost.awaitLog(TAG, "onPayResult(").startsWith("onPayResult(7, "));
        assertFalse(host.server.requests().contains("order/queryOrder"));

        ShadowLog.clear();
        // Money "0" makes order creation fail, which is reported with the create-order-failure
        // description.
        MIPlatform.getInstance().pay(order("0"));
        GameHost.rows(host.dialog("mi_pay"), "recycle_pay").get("微信支付").performClick();
        assertTrue(GameHost.awaitLog(TAG, "onPayResult(").endsWith("desc=创建订单失败)"));

        ShadowLog.clear();
        // Once the WeChat package is removed, a type-4 payCustom fails at once with code 7.
        shadowOf(host.activity.getPackageManager()).removePackage(GameHost.WECHAT_PACKAGE);
        MIPlatform.getInstance().payCustom(host.activity, order("600"), 4);
        assertTrue(GameHost.awaitLog(TAG, "onPayResult(").startsWith("onPayResult(7, "));
    }

    @Test
    public void payCustomGoesStraightToTheChannel() throws Exception {
        loginWithXiaomi();
        MiGameOrder order = order("600");
        // Type 4 goes to WeChat without showing the pay dialog. The request carries package value
        // Sign=WXPay, and the money string reaches createOrder unchanged.
        MIPlatform.getInstance().payCustom(host.activity, order, 4);
        Intent toWeChat = GameHost.sentTo(GameHost.WECHAT_PACKAGE);
        assertFalse(host.showing("mi_pay"));
        assertEquals("Sign=WXPay", toWeChat.getStringExtra("_wxapi_payreq_packagevalue"));
        assertEquals("600", host.server.lastRequest("order/createOrder").getString("money"));
        host.server.markPaid(order.getOrderId());
        answerAsWeChat(0);
        assertTrue(GameHost.awaitLog(TAG, "onPayResult(").startsWith("onPayResult(6, "));
    }

    @Test
    public void subscribeIsConfirmedOnceTheOrderIsPaid() throws Exception {
        loginWithXiaomi();
        MIPlatform.getInstance().subscribeGoods(host.activity, 4, subscription("cp-1"));
        // Polls with real sleeps and no looper pumping, and with no time limit, until the server
        // has answered createOrder, so that the order id exists before it is marked paid.
        while (host.server.lastAnswer("order/createOrder") == null) {
            Thread.sleep(5);
        }
        host.server.markPaid(host.server.lastAnswer("order/createOrder").getString("orderId"));
        // Once the order is paid, subscribing reports code 12.
        assertTrue(GameHost.awaitLog(TAG, "onSubscribeResult(").startsWith("onSubscribeResult(12, "));

        ShadowLog.clear();
        MIPlatform.getInstance().subscribeGoods(host.activity, 4, subscription("cp-2"));
        // A second subscription, left unpaid, reports code 16; four order/queryOrder requests are
        // expected across both subscriptions, written as 1 + 3.
        assertTrue(GameHost.awaitLog(TAG, "onSubscribeResult(").startsWith("onSubscribeResult(16, "));
        assertEquals(1 + 3, Collections.frequency(host.server.requests(), "order/queryOrder"));
    }

    @Test
    public void unsubscribeSendsTheCallersSubscription() throws Exception {
        loginWithXiaomi();
        MIPlatform.getInstance().subscribeGoods(host.activity, 4, subscription("cp-7"));
        GameHost.awaitLog(TAG, "onSubscribeResult(");

        MIPlatform.getInstance().unsubscribeGoods(host.activity, 4, subscription("cp-7"));
        assertEquals("onUnsubscribeResult(14, unsubscribe success)", GameHost.awaitLog(TAG, "onUnsubscribeResult("));
        // Unsubscribe sends the caller's productId and cpOrderId from the map to order/unsubscribe
        // and reports code 14 on success.
        assertEquals("vip_month", host.server.lastRequest("order/unsubscribe").getString("productId"));
        assertEquals("cp-7", host.server.lastRequest("order/unsubscribe").getString("cpOrderId"));

        ShadowLog.clear();
        MIPlatform.getInstance().unsubscribeGoods(host.activity, 4, subscription("cp-7"));
        // Unsubscribing the same subscription a second time reports code 15, and no success line
        // is logged after the clear.
        assertEquals("onUnsubscribeResult(15, unsubscribe failed)", GameHost.awaitLog(TAG, "onUnsubscribeResult("));
        assertNull(GameHost.lastLog(TAG, "onUnsubscribeResult(14"));
    }
}
