/*
 * Drives in-game purchase and subscription flows: it checks login state, builds signed JSON
 * requests, creates an order on the server, hands that order to the pay plugin registered for the
 * chosen channel, then confirms the outcome with the server and reports a result code to
 * MiGameSdk. A purchase moves through three fragments added by tag: PayFragment to pick a channel,
 * FetchingFragment while the server is queried, and PayResultFragment for the final code. State
 * that the callbacks share lives in one singleton: the current order, the busy flags, the retry
 * counter queryIndex and the Activity used for every fragment transaction. initPlugins must run
 * before pay, which refuses to start otherwise. Subscriptions reuse the same signing and query
 * steps but report only through MiGameSdk callbacks, with no fragments.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameOrder;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.constant.UrlPath;
import com.xiaomi.mgp.sdk.migamesdk.ui.FetchingFragment;
import com.xiaomi.mgp.sdk.migamesdk.ui.PayFragment;
import com.xiaomi.mgp.sdk.migamesdk.ui.PayResultFragment;
import com.xiaomi.mgp.sdk.migamesdk.util.SignUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.StampUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as presenter and as callback target for PayFragment, PayResultFragment and
 * each MIPay plugin, so the callbacks read the shared fields below instead of receiving the order
 * again.
 */
public class MIPayPresenter implements MIContact.IPayFragment,MIContact.IPayPresenter,MIContact.IResultFragment{
    /**
     * The order currently in progress; each pay call overwrites it, and createOrder, fetchOrder,
     * queryOrder and the failure paths all read product and order ids from here, so one field
     * tracks one purchase at a time.
     */
    private MiGameOrder order;

    /**
     * Set only by initPlugins after the plugins are initialised; both pay overloads refuse to run
     * while it is false.
     */
    private boolean isOnPayInited = false;
    /**
     * Busy flag for a whole pay flow: set in pay, cleared when the pay fragment closes or is
     * dismissed, when order creation answers, and on plugin success or failure; while true,
     * another pay call only shows a toast.
     */
    private boolean isOnPayCalled = false;
    /**
     * Guards onPayClicked against a second tap before the create-order request answers; pay, both
     * createOrder callbacks, plugin results, dismiss and fetchCachesOrders reset it.
     */
    private boolean isOnPayClicked = false;

    /**
     * Lazily created singleton; the constructor reads plugin params, so MiGameSdk must have them
     * loaded before the first getInstance call.
     */
    private static MIPayPresenter instance;
    /**
     * Pay plugins keyed by channel id, replaced in the constructor by the plugin params' map; the
     * channel id passed to onPayClicked must be one of its keys for createOrder to find a plugin.
     */
    private Map<Integer,MIPay> payMap = new HashMap<>();
    /**
     * Activity for every fragment transaction and preference read; set by initPlugins,
     * refreshContext, subscribeGoods and unsubscribeGoods.
     */
    private Activity mContext;
    private SDKParams mParams;
    private PayFragment payFragment;
    private FetchingFragment fetchingFragment;
    private PayResultFragment resultFragment;
    /**
     * Holds the order, with value 1, while a PAY_WEPAY payment is out in its plugin;
     * fetchCachesOrders uses it on the next PayFragment resume to query the server once.
     */
    private Map<MiGameOrder,Integer> mPayingOrder = new HashMap<>();
    private int queryIndex = 0;//用于查询订单，最多可查询三次

    public static MIPayPresenter getInstance(){
        if(instance == null){
            instance = new MIPayPresenter();
        }
        return instance;
    }

    /**
     * Reads the plugin map once; initPlugins and refreshContext later iterate this same map.
     */
    private MIPayPresenter() {
        //获取支付插件
        this.payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
    }

    /**
     * Removes the result fragment through mContext's fragment manager; commitAllowingStateLoss
     * lets the commit run even after the Activity has saved its state, at the cost of the change
     * being lost if that state is restored.
     */
    @Override
    public void onResultClose() {
        if (resultFragment != null) {
            FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
            fragmentTransaction.remove(resultFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same removal as onResultClose, so confirming and closing end the result screen identically.
     */
    @Override
    public void onResultConfirm() {
        if (resultFragment != null) {
            FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
            fragmentTransaction.remove(resultFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each time the pay fragment resumes, a pending PAY_WEPAY order in mPayingOrder triggers one
     * server query.
     */
    @Override
    public void onPayFragmentResume() {
        fetchCachesOrders();
    }

    /**
     * Removes the pay fragment and frees the flow so pay can be called again; isOnPayClicked and
     * mPayingOrder are left as they are.
     */
    @Override
    public void onPayFragmentClose() {
        if (payFragment != null) {
            FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
            fragmentTransaction.remove(payFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        isOnPayCalled = false;
    }

    /**
     * Clears all three pieces of per-flow state without touching fragments; a pending PAY_WEPAY
     * order is dropped here, so a later resume will not query it.
     */
    @Override
    public void onPayFragmentDissmiss() {
        isOnPayCalled = false;
        mPayingOrder.clear();
        isOnPayClicked = false;
    }

    @Override
    public void onResultDismiss() {
        Log.d("MiGameSDK", "ResultFragment has been dismissed");
    }

    /**
     * Called after a plugin's payment succeeds; state is reset first so a new pay can start, then
     * the server is asked to confirm. result is read only on the Google branch of fetchOrder.
     */
    @Override
    public void onPaySuccess(final int channelId, MIPayResult result) {
        isOnPayClicked = false;
        isOnPayCalled = false;
        mPayingOrder.clear();
        fetchOrder(channelId, result);//向服务器查询订单支付结果
    }

    /**
     * Reports code 7 to MiGameSdk with an empty order id and createtime 0 for every channel, then,
     * for any channel except 4, replaces the pay fragment with a result fragment carrying the same
     * code.
     */
    @Override
    public void onPayFailed(int channelId, String desc) {
        isOnPayClicked = false;
        isOnPayCalled = false;
        mPayingOrder.clear();
        MIPayInfo payInfo = new MIPayInfo();
        payInfo.setChannelId(channelId);
        payInfo.setCreatetime(0l);
        payInfo.setOrderId("");
        payInfo.setProductId(order.getProductId());
        payInfo.setProductName(order.getProductName());
        payInfo.setDesc("支付失败/取消");
        MiGameSdk.getInstance().onPayCompletedResult(7, payInfo);
        if(channelId != 4){//渠道4不关闭最初的支付界面
            if (payFragment != null) {
                //当取消支付后，”支付界面“应当隐藏
                FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                fragmentTransaction.remove(payFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            // The result fragment is added by tag only, without a container view, in a second
            // transaction after the removal.
            Bundle bundle = new Bundle();
            bundle.putInt("code", 7);
            bundle.putString("desc", payInfo.getDesc());
            resultFragment = new PayResultFragment();
            resultFragment.setResultFragment(MIPayPresenter.this);
            resultFragment.setArguments(bundle);
            FragmentTransaction secondTransaction = mContext.getFragmentManager().beginTransaction();
            secondTransaction.add(resultFragment, "mi_result");
            secondTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Builds the signed create-order request for the chosen channel from the order field and sends
     * it. A stored userId must be a decimal string; an empty one is sent as 0, so "1024" gives uid
     * 1024 and "" gives 0.
     */
    public void onPayClicked(int channelId) {
        if (isOnPayClicked) {
            return;
        }
        isOnPayClicked = true;
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        String userId = PreferencesUtils.getString(mContext, "userId");
        JSONObject param = new JSONObject();
        JSONObject extension = new JSONObject();
        long uid = 0l;
        if (!userId.equals("")) {
            uid = Long.parseLong(userId);
        }
        try {//开始填充信息
            param.put("appid", appid);
            param.put("channelId", channelId);
            param.put("userId", uid);
            param.put("productId", order.getProductId());
            param.put("productName", order.getProductName());
            param.put("productDesc", order.getProductDesc());
            param.put("money", order.getMoney());
            param.put("currencyType", "CNY");
            param.put("cpOrderId", order.getCpOrderId());
            param.put("cpTransparent", order.getCpTransparent());
            // timestamp and nonce are put before SignUtils.encStr, which runs last so it is given
            // every field including extension; the nonce comes from StampUtils.randstamp on the
            // createOrder URL.
            param.put("timestamp", StampUtils.timestamp());
            String url = UrlPath.getInstance().createOrder();
            String nonce = StampUtils.randstamp(url);
            param.put("nonce", nonce);
            param.put("extension", extension);
            SignUtils.encStr(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createOrder(channelId, param);//开始创建订单
    }

    /**
     * 创建订单
     *
     * @param param
     * @param channelId 这个参数用于在创建订单失败后，告诉开发者哪个渠道订单
     */
    private void createOrder(final int channelId, JSONObject param) {
        // The request goes to the same createOrder URL that seeded the nonce in onPayClicked.
        String url = UrlPath.getInstance().createOrder();
        HttpSender.sendSynPost(url, param, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {//创建订单成功
                // Both busy flags clear as soon as the server answers, before the plugin opens its
                // own payment UI, so a new tap or pay call is accepted from here on.
                isOnPayClicked = false;
                isOnPayCalled = false;
                String orderId = "";
                try {
                    // getString and getLong throw JSONException if orderId, createtime or
                    // extension is missing; the catch then skips the plugin call and no result is
                    // reported.
                    orderId = result.getString("orderId");
                    order.setOrderId(orderId);
                    long createtime = result.getLong("createtime");
                    order.setCreatetime(createtime);
                    String extension = result.getString("extension");//扩展字段，（传递透明参数通道）
                    order.setExtension(extension);
                    order.setChannelId(channelId);
                    // The PAY_WEPAY order is remembered for fetchCachesOrders; the size check lets
                    // it in while the map holds at most one entry.
                    if (channelId == Constants.PAY_WEPAY && mPayingOrder.size() <= 1) {
                        mPayingOrder.put(order, 1);
                    }
                    // payMap must hold a plugin for channelId; the plugin receives the updated
                    // order and this presenter as its callback.
                    MIPay pay = payMap.get(channelId);
                    pay.pay(mContext, order, MIPayPresenter.this);//跳起支付
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String msg) {//创建订单失败，对于这个订单来说，可以直接返回给厂商为支付失败
                // Unlike onPayFailed there is no channel exception: the pay fragment is removed if
                // present and a code-7 result fragment is always shown, with createtime 0 and an
                // empty order id since no order exists yet.
                isOnPayClicked = false;
                isOnPayCalled = false;
                mPayingOrder.clear();
                MIPayInfo payInfo = new MIPayInfo();
                payInfo.setChannelId(channelId);
                payInfo.setCreatetime(0l);
                payInfo.setOrderId("");
                payInfo.setProductId(order.getProductId());
                payInfo.setProductName(order.getProductName());
                payInfo.setDesc("创建订单失败");
                MiGameSdk.getInstance().onPayCompletedResult(7, payInfo);
                if (payFragment != null) {
                    //创建订单失败后，”支付界面“应当隐藏
                    FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(payFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("code", 7);
                bundle.putString("desc", payInfo.getDesc());
                resultFragment = new PayResultFragment();
                resultFragment.setResultFragment(MIPayPresenter.this);
                resultFragment.setArguments(bundle);
                FragmentTransaction secondTransaction = mContext.getFragmentManager().beginTransaction();
                secondTransaction.add(resultFragment, "mi_result");
                secondTransaction.commitAllowingStateLoss();
            }
        });
    }


    /**
     * Switches mContext and every plugin to a new Activity; does nothing if payMap or context is
     * null, leaving the old Activity in use.
     */
    public void refreshContext(Activity context) {
        if (payMap != null && context != null) {
            mContext = context;
            for (Integer channelId : payMap.keySet()) {
                MIPay pay = payMap.get(channelId);
                pay.refreshContext(context);
            }
        }
    }


    /**
     * Must run before either pay overload: takes the Activity and params from MiGameSdk,
     * initialises each plugin with them, and only then marks the presenter ready. With a null
     * plugin map it shows a toast and isOnPayInited stays false.
     */
    public void initPlugins() {
        mContext = MiGameSdk.getInstance().getContext();
        mParams = MiGameSdk.getInstance().getParams();
        if (payMap != null) {
            for (Integer key : payMap.keySet()) {
                MIPay pay = payMap.get(key);
                pay.init(mContext, mParams);
            }
            isOnPayInited = true;
        } else {
            Toast.makeText(mContext, "please [check your osdk_plugins.json]", Toast.LENGTH_SHORT).show();
        }
    }

    public void pay(Activity context, MiGameOrder order) {
        if (!isOnPayInited) {
            Toast.makeText(context, "initialize failed or not call init", Toast.LENGTH_SHORT).show();
            return;
        }
        // isOnPayClicked is reset before the busy check so a tap guard left over from an earlier
        // flow does not block the new one.
        isOnPayClicked = false;
        if (isOnPayCalled) {
            Toast.makeText(context, "pay plugins is processing", Toast.LENGTH_SHORT).show();
            return;
        }
        isOnPayCalled = true;

        // The flow passes only when isLogin is true and the stored visitorId is empty; a non-empty
        // visitorId, or isLogin false or missing, shows the toast, clears isOnPayCalled and stops.
        String visitorId = PreferencesUtils.getString(context, "visitorId");

        //账号登陆检测
        if (PreferencesUtils.getBoolean(context, "isLogin", false)){//没有登陆不允许进行后续购买动作
            if (visitorId.equals("")){

            }else {
                Toast.makeText(context, "未登录账号,无法进行游戏内购买", Toast.LENGTH_SHORT).show();
                isOnPayCalled = false;
                return;
            }
        }else{
            Toast.makeText(context, "未登录账号,无法进行游戏内购买", Toast.LENGTH_SHORT).show();
            isOnPayCalled = false;
            return;
        }


        //跳转梯度支付弹框，通过”支付页面“获取channelId,以此调用支付
        this.order = order;
        // The fragment receives the order as a parcelable argument and this presenter as its
        // callback; onPayClicked later reads the order from the field set just above, not from the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        payFragment = new PayFragment();
        payFragment.setArguments(bundle);
        payFragment.setPayFragment(this);
        //加载梯度支付界面
        FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();
        // Added by tag "mi_pay" using the Activity passed in rather than mContext; later removals
        // go through mContext.
        fragmentTransaction.add(payFragment, "mi_pay");
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * 支付方式直接写到 CP 游戏中
     * @param context
     * @param order
     * @param channelId
     */
    public void pay(Activity context, MiGameOrder order,int channelId) {
        // Same init, busy and login checks as the chooser overload; on success it skips
        // PayFragment and goes straight to order creation for the given channel.
        if (!isOnPayInited) {
            Toast.makeText(context, "initialize failed or not call init", Toast.LENGTH_SHORT).show();
            return;
        }
        isOnPayClicked = false;
        if (isOnPayCalled) {
            Toast.makeText(context, "pay plugins is processing", Toast.LENGTH_SHORT).show();
            return;
        }
        isOnPayCalled = true;

        String visitorId = PreferencesUtils.getString(context, "visitorId");

        //账号登陆检测
        if (PreferencesUtils.getBoolean(context, "isLogin", false)){//没有登陆不允许进行后续购买动作
            if (visitorId.equals("")){

            }else {
                Toast.makeText(context, "未登录账号,无法进行游戏内购买", Toast.LENGTH_SHORT).show();
                isOnPayCalled = false;
                return;
            }
        }else{
            Toast.makeText(context, "未登录账号,无法进行游戏内购买", Toast.LENGTH_SHORT).show();
            isOnPayCalled = false;
            return;
        }


        // order must be stored first, since onPayClicked builds the request from this field.
        this.order = order;
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        //调用支付消息
        this.getInstance().refreshContext(MiGameSdk.getInstance().getContext());
        // mContext and the plugins are moved to MiGameSdk's Activity, not the context argument,
        // before onPayClicked; with isOnPayClicked just reset, the click goes through.
        this.getInstance().onPayClicked(channelId);

    }

    /**
     * Uses mContext, set by initPlugins or refreshContext, as the Activity for the chooser flow.
     */
    public void pay(MiGameOrder orderInfo) {
        pay(mContext, orderInfo);
    }

    /**
     * 查询缓存中未确认的订单
     */
    public void fetchCachesOrders() {
        // Queries the server at most once per call, for the first PAY_WEPAY entry found, with an
        // empty MIPayResult; fetchOrder fills the request from the order field, not from the map
        // key. Afterwards the map and tap guard are cleared whether or not a query was sent.
        try {
            int fetched = 0;
            for (MiGameOrder key : mPayingOrder.keySet()) {
                int channelId = key.getChannelId();
                if (channelId == Constants.PAY_WEPAY) {
                    fetchOrder(Constants.PAY_WEPAY, new MIPayResult());
                    fetched++;
                }
                // fetched can reach 1 only through the PAY_WEPAY branch, so this stops the loop
                // after the first query.
                if (fetched >= 1) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isOnPayClicked = false;
        mPayingOrder.clear();
    }

    /**
     * 查询订单支付结果
     *
     * @param channelId 渠道Id
     * @param result    支付渠道返回的数据
     */
    private void fetchOrder(final int channelId, MIPayResult result) {

        // Swaps the pay fragment for a FetchingFragment showing the product name and price;
        // setCancelable(false) keeps it on screen until queryOrder or validateReceipt removes it.
        if (payFragment != null) {
            FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
            fragmentTransaction.remove(payFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        Bundle bundle = new Bundle();
        bundle.putString("goods", order.getProductName());
        bundle.putString("price", order.getMoney());
        fetchingFragment = new FetchingFragment();
        fetchingFragment.setArguments(bundle);
        fetchingFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
        fragmentTransaction.add(fetchingFragment, "mi_fetching");
        fragmentTransaction.commitAllowingStateLoss();

        long appId = MiGameSdk.getInstance().getParams().getLong("appid");
        String uId = PreferencesUtils.getString(mContext, "userId");
        // An empty stored userId is sent as 0; a non-numeric one makes parseLong throw.
        long userId = 0;
        if (!uId.equals("")) {
            userId = Long.parseLong(uId);
        }

        // Resets the retry counter for this order; queryOrder increments it before each request,
        // and validateReceipt leads into queryOrder without resetting it again.
        queryIndex = 0;
        final JSONObject param = new JSONObject();
        switch (channelId) {
            // The Google channel first has its purchase signature and data checked by
            // validateReceipt, which then starts the order query; result must carry a
            // GooglePayResult here.
            case Constants.PAY_GOOGLEPAY:
                //Google渠道的参数填充
                try {
                    param.put("appid", appId);
                    param.put("channelId", channelId);
                    param.put("money", order.getMoney());
                    param.put("orderId", order.getOrderId());

                    String sign = result.getGooglePayResult().getSignature();//来自Google平台
                    param.put("signature", sign);
                    String data = result.getGooglePayResult().getPurchaseData();//来自Google平台
                    param.put("signatureData", data);
                    param.put("timestamp", StampUtils.timestamp());
                    // The nonce is derived from the validateReceipt URL, which is also the request
                    // target fetched again below.
                    String url = UrlPath.getInstance().validateReceipt();
                    String nonce = StampUtils.randstamp(url);
                    param.put("nonce", nonce);
                    SignUtils.encStr(param);
                    String vaUrl = UrlPath.getInstance().validateReceipt();
                    validateReceipt(channelId, vaUrl, param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Constants.PAY_MIPAY:
            case Constants.PAY_WEPAY:
            case Constants.PAY_ALIPAY:
            // These channels, plus channel 12, skip receipt validation and query the order
            // directly.
            case 12:
                try {
                    param.put("appid", appId);
                    param.put("userId", userId);
                    param.put("orderId", order.getOrderId());
                    param.put("channelId", channelId);
                    param.put("timestamp", StampUtils.timestamp());
                    String queOrURL = UrlPath.getInstance().queryOrder();
                    String nonce = StampUtils.randstamp(queOrURL);
                    param.put("nonce", nonce);
                    SignUtils.encStr(param);
                    queryOrder(channelId, queOrURL, param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Other channel ids leave the FetchingFragment shown and send no request.
            default:
                break;
        }
    }

    /**
     * 向服务器查询订单状态，未确认时重新查询，最多三次
     *
     * @param channelId
     * @param url
     * @param param
     */
    private void queryOrder(final int channelId, final String url, final JSONObject param) {
        // Counts attempts for the retry limit below. Trace: fetchOrder sets 0, the first call
        // makes it 1, pending answers retry at 1 and 2, and the third pending answer sees 3, fails
        // the test and reports code 7, so at most three requests go out.
        queryIndex++;
        // One MIPayInfo per attempt; only the last attempt's copy is reported.
        final MIPayInfo payInfo = new MIPayInfo();
        HttpSender.sendSynPost(url, param, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                try {
                    int state = result.getInt("state");
                    if (state == 3) {//订单支付成功

                        // Reports code 6 with the order's real id and createtime, then replaces
                        // the FetchingFragment with a code-6 result fragment.
                        payInfo.setChannelId(channelId);
                        payInfo.setCreatetime(order.getCreatetime());
                        payInfo.setOrderId(order.getOrderId());
                        payInfo.setProductId(order.getProductId());
                        payInfo.setProductName(order.getProductName());
                        payInfo.setDesc("支付成功");
                        MiGameSdk.getInstance().onPayCompletedResult(6, payInfo);

                        if (fetchingFragment != null) {
                            FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                            fragmentTransaction.remove(fetchingFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        // The code and desc keys are what PayResultFragment receives; every result
                        // path in this class builds the same pair.
                        Bundle bundle = new Bundle();
                        bundle.putInt("code", 6);
                        bundle.putString("desc", payInfo.getDesc());
                        resultFragment = new PayResultFragment();
                        resultFragment.setResultFragment(MIPayPresenter.this);
                        resultFragment.setArguments(bundle);
                        FragmentTransaction secondTransaction = mContext.getFragmentManager().beginTransaction();
                        secondTransaction.add(resultFragment, "mi_result");
                        secondTransaction.commitAllowingStateLoss();

                    } else {

                        payInfo.setChannelId(channelId);
                        payInfo.setCreatetime(order.getCreatetime());
                        payInfo.setOrderId(order.getOrderId());
                        payInfo.setProductId(order.getProductId());
                        payInfo.setProductName(order.getProductName());
                        payInfo.setDesc("原因：暂未确认订单支付状态");
                        //等待，依然向服务器查询
                        if (queryIndex < 3) {
                            // The retry resends the same param, including its original timestamp
                            // and nonce; only the URL is fetched afresh from UrlPath.
                            queryOrder(channelId, UrlPath.getInstance().queryOrder(), param);
                        }else{
                            // After the third pending answer the payment is reported as code 7
                            // with the pending-state description set above, and the fetching
                            // screen gives way to a result fragment.
                            MiGameSdk.getInstance().onPayCompletedResult(7, payInfo);
                            if (fetchingFragment != null) {
                                FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                                fragmentTransaction.remove(fetchingFragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", 7);
                            bundle.putString("desc", payInfo.getDesc());
                            resultFragment = new PayResultFragment();
                            resultFragment.setResultFragment(MIPayPresenter.this);
                            resultFragment.setArguments(bundle);
                            FragmentTransaction secondTransaction = mContext.getFragmentManager().beginTransaction();
                            secondTransaction.add(resultFragment, "mi_result");
                            secondTransaction.commitAllowingStateLoss();
                        }
                    }
                } catch (JSONException e) {
                    // A missing state field is only printed; no result is reported and the
                    // FetchingFragment stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A transport or server failure is not retried: code 7 is reported at once and the
                // FetchingFragment gives way to a result fragment.
                Log.d("MiGameSDK", "pay query failed：" + msg);
                MIPayInfo payInfo = new MIPayInfo();
                payInfo.setChannelId(channelId);
                payInfo.setCreatetime(order.getCreatetime());
                payInfo.setOrderId(order.getOrderId());
                payInfo.setProductId(order.getProductId());
                payInfo.setProductName(order.getProductName());
                payInfo.setDesc("支付失败");
                MiGameSdk.getInstance().onPayCompletedResult(7, payInfo);

                if (fetchingFragment != null) {
                    FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fetchingFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("code", 7);
                bundle.putString("desc", payInfo.getDesc());
                resultFragment = new PayResultFragment();
                resultFragment.setResultFragment(MIPayPresenter.this);
                resultFragment.setArguments(bundle);
                FragmentTransaction secondTransaction = mContext.getFragmentManager().beginTransaction();
                secondTransaction.add(resultFragment, "mi_result");
                secondTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * 验证渠道方的支付结果，成功后再查询订单状态
     * 渠道=1 Google平台
     *
     * @param channelId
     * @param url
     * @param param
     */
    private void validateReceipt(final int channelId, final String url, final JSONObject param) {
        // The response body is not read; any success leads to a fresh signed query request with
        // new timestamp and nonce, built in a local param that shadows the incoming one.
        HttpSender.sendSynPost(url, param, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                long appId = MiGameSdk.getInstance().getParams().getLong("appid");
                String uId = PreferencesUtils.getString(mContext, "userId");

                long userId = 0;
                if (!uId.equals("")) {
                    userId = Long.parseLong(uId);
                }
                JSONObject param = new JSONObject();
                try {
                    param.put("appid", appId);
                    param.put("userId", userId);
                    param.put("orderId", order.getOrderId());
                    param.put("channelId", channelId);
                    param.put("timestamp", StampUtils.timestamp());
                    String queOrURL = UrlPath.getInstance().queryOrder();
                    String nonce = StampUtils.randstamp(queOrURL);
                    param.put("nonce", nonce);
                    SignUtils.encStr(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = UrlPath.getInstance().queryOrder();
                // queryIndex still holds the 0 set by fetchOrder, so the Google channel also gets
                // up to three queries.
                queryOrder(channelId, url, param);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed validation reports code 7 with the real order id and ends the flow with
                // a result fragment; no order query is made.
                MIPayInfo payInfo = new MIPayInfo();
                payInfo.setChannelId(channelId);
                payInfo.setCreatetime(order.getCreatetime());
                payInfo.setOrderId(order.getOrderId());
                payInfo.setProductId(order.getProductId());
                payInfo.setProductName(order.getProductName());
                payInfo.setDesc("支付失败");
                MiGameSdk.getInstance().onPayCompletedResult(7, payInfo);

                if (fetchingFragment != null) {
                    FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fetchingFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("code", 7);
                bundle.putString("desc", payInfo.getDesc());
                resultFragment = new PayResultFragment();
                resultFragment.setResultFragment(MIPayPresenter.this);
                resultFragment.setArguments(bundle);
                FragmentTransaction secondTransaction = mContext.getFragmentManager().beginTransaction();
                secondTransaction.add(resultFragment, "mi_result");
                secondTransaction.commitAllowingStateLoss();

            }
        });
    }

    /**
     * Polls a subscription's order state with the same three-attempt limit as queryOrder, counted
     * from the 0 set in subscribeGoods. subscribeResult must contain orderId: the first call gets
     * the subscribe response, retries get the previous request param, which also carries orderId.
     */
    private void querySubscribeResult(JSONObject subscribeResult, int channelId) {
        queryIndex++;
        long appId = MiGameSdk.getInstance().getParams().getLong("appid");
        String uId = PreferencesUtils.getString(mContext, "userId");

        long userId = 0;
        if (!uId.equals("")) {
            userId = Long.parseLong(uId);
        }
        final JSONObject param = new JSONObject();
        try {
            param.put("appid", appId);
            param.put("userId", userId);
            param.put("channelId", channelId);
            param.put("orderId", subscribeResult.getString("orderId"));
            // timestamp and nonce are renewed on every attempt because the param object is rebuilt
            // each call.
            param.put("timestamp", StampUtils.timestamp());
            String queOrURL = UrlPath.getInstance().queryOrder();
            String nonce = StampUtils.randstamp(queOrURL);
            param.put("nonce", nonce);
            SignUtils.encStr(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //调用查询订单
        HttpSender.sendSynPost(UrlPath.getInstance().queryOrder(), param, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                try {
                    int state = result.getInt("state");
                    if (state == 3) {//认购成功
                        // Success reports code 12 with the server message; subscriptions show no
                        // fragments.
                        MiGameSdk.getInstance().onSubscribeGoodsResult(12, msg);
                    } else{
                        // Trace: the first attempt sets queryIndex 1, retries follow at 1 and 2,
                        // and the third answer without state 3 reports code 16 rather than a
                        // failure.
                        if (queryIndex < 3) {
                            querySubscribeResult(param, channelId);
                        }else{
                            MiGameSdk.getInstance().onSubscribeGoodsResult(16, "your order is processing please confirm your state");
                            Log.d("MiGameSDK", "subscribe query success");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                Log.d("MiGameSDK", "subscribe query failed：" + msg);
                // A failed query is reported as code 13, the same code as a failed subscribe
                // request.
                MiGameSdk.getInstance().onSubscribeGoodsResult(13, msg);
            }
        });
    }

    /**
     * 认购商品
     *
     * @param productParams 商品参数
     * @param channelId     认购渠道
     */
    public void subscribeGoods(Activity context, final int channelId, Map<String, String> productParams) {
        // mContext is replaced by the given Activity, so later pay flows use it too. Without a
        // stored userId only a log line is written and no callback fires.
        mContext = context;
        long appId = MiGameSdk.getInstance().getParams().getLong("appid");
        String uId = PreferencesUtils.getString(mContext, "userId");

        if (!uId.equals("")) {

            long userId = Long.parseLong(uId);
            final JSONObject param = new JSONObject();
            JSONObject extension = new JSONObject();

            try {
                param.put("appid", appId);
                param.put("channelId", channelId);
                param.put("userId", userId);
                // A missing map key yields null, and JSONObject.put with a null value removes the
                // name, so absent fields are left out of the request.
                param.put("productId", productParams.get("productId"));
                param.put("productName", productParams.get("productName"));
                param.put("productDesc", productParams.get("productDesc"));
                param.put("money", productParams.get("money"));

                param.put("cpOrderId", productParams.get("cpOrderId"));
                param.put("cpTransparent", productParams.get("cpTransparent"));

                param.put("currencyType", "CNY");
                param.put("timestamp", StampUtils.timestamp());
                String url = UrlPath.getInstance().createOrder();
                String nonce = StampUtils.randstamp(url);
                param.put("nonce", nonce);
                param.put("extension", extension);
                SignUtils.encStr(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //until now, we have finish the params

            queryIndex = 0;
            // queryIndex is reset just before sending so querySubscribeResult counts from 0; it is
            // the same field queryOrder uses, so a purchase query running at the same time would
            // move it too.
            sendSubscribeRequest(param,channelId);

        } else {
            Log.d("MiGameSDK", "please login first");
        }

    }

    /**
     * The subscribe response must carry orderId for the follow-up query; a failed request reports
     * code 13.
     */
    private void sendSubscribeRequest(final JSONObject param,final int channelId) {
        //request for subcribe
        HttpSender.sendSynPost(UrlPath.getInstance().subscribeGoods(), param, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {//result为返回的订单信息，用于查询认购结果
                querySubscribeResult(result,channelId);
            }

            @Override
            public void onFailed(int code, String msg) {
                MiGameSdk.getInstance().onSubscribeGoodsResult(13, msg);
            }
        });
    }

    /**
     * 取消认购
     */
    public void unsubscribeGoods(Activity context, final int channelId, Map<String, String> productParams) {
        // Needs a stored userId and a non-empty productParams map, otherwise it only logs. The
        // request carries the stored token and, unlike the other requests here, no timestamp or
        // nonce before signing.
        mContext = context;

        long appId = MiGameSdk.getInstance().getParams().getLong("appid");
        long userId;
        String uId = PreferencesUtils.getString(mContext, "userId");

        String token = PreferencesUtils.getString(mContext, "token");

        if (!uId.equals("")) {
            userId = Long.parseLong(uId);
            if (!productParams.isEmpty()) {
                final JSONObject param = new JSONObject();

                try {
                    param.put("appid", appId);
                    param.put("channelId", channelId);
                    param.put("userId", userId);
                    param.put("token", token);

                    param.put("cpOrderId", productParams.get("cpOrderId"));
                    param.put("productId", productParams.get("productId"));
                    SignUtils.encStr(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //until now, we have finish the params
                sendUnsubscribeRequest(param);

            } else {
                Log.d("MiGameSDK", "your order params is wrong, please confirm first");
            }
        } else {
            Log.d("MiGameSDK", "please login first");
        }


    }

    /**
     * The outcome rests only on which callback fires, code 14 on success and 15 on failure; the
     * response body is not read.
     */
    private void sendUnsubscribeRequest(JSONObject param) {
        //request for unsubscribe
        HttpSender.sendSynPost(UrlPath.getInstance().unsubscribeGoods(), param, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result, String msg) {
                MiGameSdk.getInstance().onUnsubscribeGoodsResult(14, "unsubscribe success");

            }

            @Override
            public void onFailed(int code, String msg) {
                MiGameSdk.getInstance().onUnsubscribeGoodsResult(15, "unsubscribe failed");
            }
        });
    }


}
