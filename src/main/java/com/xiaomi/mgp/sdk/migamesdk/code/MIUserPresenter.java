/*
 * Drives the SDK's account flows: logging in again with a stored session, choosing a login
 * channel, switching account, and binding a visitor account to another channel. It shows dialog
 * fragments on the SDK's activity and hands each choice to the per-channel MIUser plugin. The
 * plugin answers through onLoginSuccess/onLoginFailed or onBindSuccess/onBindFailed. On success
 * its credentials become a signed JSON request to the login or bind endpoint, and the server's
 * answer is saved in preferences. Most outcomes are parked in the shared mCode and mInfo, shown
 * briefly on the loading fragment by dismissLoading, and handed to
 * MiGameSdk.onLoginCompletedResult when onLoadingFragmentDissmiss runs. Most boolean flags allow
 * one dialog or one click at a time, and the fragments' dismiss and resume callbacks reset them.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.constant.UrlPath;
import com.xiaomi.mgp.sdk.migamesdk.ui.BindFragment;
import com.xiaomi.mgp.sdk.migamesdk.ui.GuideFragment;
import com.xiaomi.mgp.sdk.migamesdk.ui.LoadingFragment;
import com.xiaomi.mgp.sdk.migamesdk.ui.LoginFragment;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.SignUtils;
import com.xiaomi.mgp.sdk.migamesdk.util.StampUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the fragment listener interfaces and the login and bind presenter callbacks. The
 * one singleton is handed to each fragment it adds and to each plugin call, so the results of
 * every route meet in the same fields below.
 */
public class MIUserPresenter implements MIContact.ILoadingFragment,
        MIContact.ILoginFragment,
        MIContact.IBindFragment,
        MIContact.IBindPresenter,
        MIContact.ILoginPresenter,
        MIContact.IGuideFragment {

    /**
     * The activity from MiGameSdk, assigned by initPlugins; every toast and fragment transaction
     * in this class goes through it, so none of them can work before initPlugins has run.
     */
    private Activity mContext;
    private SDKParams mParams;
    /**
     * Login and bind plugins keyed by channel id; the empty map created here is replaced in the
     * constructor by the SDK's plugin map, which initPlugins and onBindFragmentClicked check for
     * null.
     */
    private Map<Integer, MIUser> userMap = new HashMap<>();
    /**
     * Static, so the flags and the pending result below outlive any single flow or fragment.
     */
    private static MIUserPresenter instance;
    /**
     * Set only by initPlugins, and only when the plugin map is non-null; nothing in this class
     * clears it.
     */
    private boolean isOnLoginInited = false;
    /**
     * True while a login chooser is up. login and switchAccount share it, so only one chooser,
     * tagged mi_login or mi_switch, is added at a time. onLoginFragmentDissmiss and
     * onLoadingFragmentDissmiss clear it; onLoginFragmentResume sets it again.
     */
    private boolean isOnLoginCalled = false;
    /**
     * Blocks a second channel click until the plugin answers through onLoginSuccess or
     * onLoginFailed, or until the chooser reports a dismiss or resume.
     */
    private boolean isOnLoginClicked = false;
    /**
     * True from showLoading until onLoadingFragmentDissmiss, so showLoading adds at most one
     * loading fragment at a time.
     */
    private boolean isOnLoading = false;
    /**
     * Lets one touch per loading display start a switchAccount; reset by
     * onLoadingFragmentDissmiss.
     */
    private boolean isOnLoadingTouched = false;
    /**
     * Set when bind adds the guide, cleared by onGuideFragmentDismiss and set again by
     * onGuideFragmentResume, so bind shows one guide at a time.
     */
    private boolean isOnGuideCalled = false;
    /**
     * Lets the guide open the bind fragment only once per guide display.
     */
    private boolean isOnGuideClicked = false;
    /**
     * Blocks a second bind click until the plugin answers or the bind fragment reports a dismiss
     * or resume.
     */
    private boolean isOnBindClicked = false;
    /**
     * The latest fragment of each kind; each removal acts on whatever the field holds when it
     * runs.
     */
    private LoadingFragment loadingFragment = null;
    private LoginFragment loginFragment = null;
    private GuideFragment guideFragment = null;
    private BindFragment bindFragment = null;
    /**
     * Result code waiting for delivery. It is written just before dismissLoading or a direct
     * onLoadingFragmentDissmiss call, and only onLoadingFragmentDissmiss reads it. Login success
     * parks 4, login failure 5, bind success 8 and bind failure 9. The two server codes compared
     * in onLoadingFragmentDissmiss start a fresh login instead of a report.
     */
    private int mCode;
    /**
     * Info paired with mCode; onLoadingFragmentDissmiss reports only when it is non-null, so
     * nothing is delivered before the first outcome is stored.
     */
    private MIUserInfo mInfo;
    /**
     * Set by the chooser click. When false, login results skip the loading fragment and call
     * onLoadingFragmentDissmiss directly. A stored-session login forces it true, and the bind path
     * never reads it.
     */
    private boolean mShowDialog = true;
    /**
     * Copied into each new loading fragment by showLoading, so a change affects only loading
     * screens added afterwards.
     */
    private boolean loadingFragmentClickAble = true;

    /**
     * Reads the plugin map at the first getInstance call, so MiGameSdk must already hold its
     * plugin params by then.
     */
    private MIUserPresenter() {
        userMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static MIUserPresenter getInstance() {
        if (instance == null) {
            instance = new MIUserPresenter();
        }
        return instance;
    }

    /**
     * 初始化插件,必须最先调用此函数
     */
    public void initPlugins() {
        // Must run before login, bind or switchAccount, which refuse while isOnLoginInited is
        // false.
        mContext = MiGameSdk.getInstance().getContext();
        mParams = MiGameSdk.getInstance().getParams();
        if (null != userMap) {
            // Every plugin in the map gets init with the same activity and SDK params before any
            // channel can log in or bind.
            for (Integer i : userMap.keySet()) {
                MIUser user = userMap.get(i);
                user.init(mContext, mParams);
            }
            // A repeated initPlugins call also clears every in-progress flag, so a new flow can
            // start even if an earlier one left a guard set.
            isOnLoginInited = true;
            isOnLoginCalled = false;
            isOnLoginClicked = false;
            isOnLoading = false;
            isOnLoadingTouched = false;
            isOnGuideCalled = false;
            isOnGuideClicked = false;
            isOnBindClicked = false;
        } else {
            // With a null plugin map no plugin is initialised and isOnLoginInited keeps its value.
            // On a first run, login, bind and switchAccount therefore keep refusing.
            Toast.makeText(mContext, "please [check your osdk_plugins.json]", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否支持登录指定的登录方式
     */
    @Override
    public boolean isSupportLoginMethod(int channelId) {
        // True only when the map holds a non-null plugin for that channel id; the int is boxed to
        // look up the Integer key.
        return null != userMap.get(channelId);
    }

    /**
     * 开始游戏登录流程
     */
    public void login() {
        if (!isOnLoginInited) {
            Toast.makeText(mContext, "initialize failed or not call init", Toast.LENGTH_SHORT).show();
        } else {
            // A stored isLogin flag means an earlier flow saved a session in preferences. This
            // branch sends that session to the server again instead of showing the chooser.
            boolean isLogin = PreferencesUtils.getBoolean(mContext, "isLogin", false);
            if (isLogin) {
                // Forces the loading-screen path, so a re-login result is always shown through
                // dismissLoading before it is reported.
                mShowDialog = true;
                long appid = MiGameSdk.getInstance().getParams().getLong("appid");
                // Defaults to 0 when no channel was stored, which is also the id that a visitor
                // login stores.
                int channelId = PreferencesUtils.getInt(mContext, "channelId", 0);
                String userId = PreferencesUtils.getString(mContext, "userId");
                String Token = PreferencesUtils.getString(mContext, "token");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appid", appid);
                    jsonObject.put("userId", userId);
                    jsonObject.put("token", Token);
                    jsonObject.put("channelId", channelId);
                    // The nonce is derived from the login URL, as in oauthLogin, which posts to
                    // the same endpoint.
                    jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                    // Called after every field has been put; its return value is not used.
                    SignUtils.encStr(jsonObject);

                    // The loading fragment is added before the request is issued, so the answer
                    // always finds it.
                    showLoading("正在登录...");
                    // The stored channel is passed on, so fetchLoginData saves it back with the
                    // new token and dismissLoading picks that channel's icon.
                    fetchLoginData(channelId, jsonObject);

                } catch (Exception e) {
                    Toast.makeText(mContext, "Exception：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    // Reported as a failed login of the stored channel, through the loading screen.
                    onLoginFailed(channelId, "登录失败");
                }
            } else {
                // No stored session: add the channel chooser unless one is already counted as
                // open.
                if (!isOnLoginCalled) {
                    isOnLoginCalled = true;
                    loginFragment = new LoginFragment();
                    // Registers this presenter as the chooser's listener, so the chooser's clicks,
                    // close, dismiss and resume land in the methods below.
                    loginFragment.setLoginFragment(this);
                    loginFragment.setCancelable(true);
                    FragmentManager fm = mContext.getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(loginFragment, "mi_login");
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state; the cost is that the fragment may not be restored with that
                    // state.
                    transaction.commitAllowingStateLoss();
                } else {
                    Toast.makeText(mContext, "login is processing,please finish it first", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 开始游戏绑定流程
     */
    public void bind() {
        if (!isOnLoginInited) {
            Toast.makeText(mContext, "initialize failed or not call init", Toast.LENGTH_SHORT).show();
        } else {
            int channelId = PreferencesUtils.getInt(mContext, "channelId", 0);
            boolean isLogin = PreferencesUtils.getBoolean(mContext, "isLogin", false);
            // Only a logged-in visitor may bind. Channel 0 is what onLoginSuccess and oauthLogin
            // store for a visitor, and fetchLoginData and fetchBindingData overwrite it with the
            // real channel.
            if (isLogin && channelId == 0) {
                if (!isOnGuideCalled) {
                    isOnGuideCalled = true;
                    guideFragment = new GuideFragment();
                    guideFragment.setGuideFragment(this);
                    FragmentManager fm = mContext.getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The guide's clicks come back through onGuideFragmentClicked, which either
                    // just closes it or opens the bind fragment.
                    transaction.add(guideFragment, "mi_guide");
                    transaction.commitAllowingStateLoss();
                } else {
                    Toast.makeText(mContext, "guide fragment is processing,please finish it first", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "仅限于游客账号使用此功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 开始游戏切换账号流程
     */
    public void switchAccount() {
        if (!isOnLoginInited) {
            Toast.makeText(mContext, "initialize failed or not call init", Toast.LENGTH_SHORT).show();
        } else {
            // Shares isOnLoginCalled with login, so it is refused while any chooser is open.
            // Unlike login, it ignores the stored session and always shows the chooser.
            if (!isOnLoginCalled) {
                isOnLoginCalled = true;
                loginFragment = new LoginFragment();
                loginFragment.setLoginFragment(this);
                loginFragment.setCancelable(true);
                FragmentManager fm = mContext.getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Same fragment as in login, tagged mi_switch instead of mi_login; every later
                // step treats both the same way.
                transaction.add(loginFragment, "mi_switch");
                transaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(mContext, "login is processing,please finish it first", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 用户点击了某种登录方式
     */
    @Override
    public void onLoginFragmentClicked(int channelId, boolean showDialog) {
        // Recorded before the guard, so even a refused click changes whether the current flow uses
        // the loading screen.
        this.mShowDialog = showDialog;
        if (!isOnLoginClicked) {
            isOnLoginClicked = true;
            // The chosen channel's plugin answers later through onLoginSuccess or onLoginFailed on
            // this presenter.
            MIUser user = userMap.get(channelId);
            user.login(mContext, this);
        } else {
            Toast.makeText(mContext, "channel login is processing, plesase wait for completed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 关闭登录界面
     */
    @Override
    public void onLoginFragmentClose() {
        if (null != loginFragment) {
            FragmentManager manager = mContext.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(loginFragment);
            transaction.commitAllowingStateLoss();
        }
        // Closing the chooser reports at once with code 5 and an empty info, bypassing mCode,
        // mInfo and the loading screen. The guard flags are left for onLoginFragmentDissmiss to
        // clear.
        MIUserInfo info = new MIUserInfo();
        info.setChannelId(0);
        info.setAppId(0);
        info.setUserId(0);
        info.setToken("");
        info.setDesc("关闭登录");
        MiGameSdk.getInstance().onLoginCompletedResult(5, info);
    }

    /**
     * 销毁登录界面
     */
    @Override
    public void onLoginFragmentDissmiss() {
        // Clearing both flags lets login or switchAccount open a new chooser and accept a fresh
        // click.
        isOnLoginCalled = false;
        isOnLoginClicked = false;
    }

    /**
     * 重置登录界面
     */
    @Override
    public void onLoginFragmentResume() {
        // Keeps the chooser counted as open, so login and switchAccount stay refused, while
        // allowing another channel click.
        isOnLoginCalled = true;
        isOnLoginClicked = false;
    }

    /**
     * 第三方登录成功
     */
    @Override
    public void onLoginSuccess(int channelId, MIUserResult result) {
        // Cleared first, so the chooser accepts another click even if the rest of the flow stops
        // early.
        isOnLoginClicked = false;
        // For visitor channel 0 the session is saved immediately, because oauthLogin handles
        // visitors locally without a server call.
        if (0 == channelId) {
            MIUserResult.VisitorResult visitor = result.getVisitorResult();
            visitor.getAppid();
            long userId = visitor.getUserId();
            String token = visitor.getToken();
            PreferencesUtils.putInt(mContext, "channelId", channelId);
            PreferencesUtils.putString(mContext, "userId", userId + "");
            PreferencesUtils.putString(mContext, "token", token);
            PreferencesUtils.putBoolean(mContext, "isLogin", true);
            PreferencesUtils.putString(mContext, "userId", userId + "");
            PreferencesUtils.putString(mContext, "visitorId", userId + "");
        }
        // The chooser is removed before any loading fragment is added, in a separate transaction.
        if (null != loginFragment) {
            FragmentManager manager = mContext.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(loginFragment);
            transaction.commitAllowingStateLoss();
        }
        // With mShowDialog false no loading fragment is added, and oauthLogin or fetchLoginData
        // call onLoginFragmentDissmiss's counterpart, onLoadingFragmentDissmiss, directly instead
        // of dismissLoading.
        if (mShowDialog) {
            showLoading("正在登录...");
        }
        oauthLogin(channelId, result);
    }

    /**
     * 第三方登录失败
     */
    @Override
    public void onLoginFailed(int errorCode, String errorMsg) {
        isOnLoginClicked = false;
        MIUserInfo info = new MIUserInfo();
        // errorCode doubles as the channel id: it is stored as the info's channel and passed to
        // dismissLoading to pick the icon. Example: onLoginFailed(0, msg) gives visitorFlag 1 and
        // channel 0.
        info.setVisitorFlag(0 == errorCode ? 1 : 0);
        info.setChannelId(errorCode);
        info.setAppId(0);
        info.setUserId(0);
        info.setToken("");
        info.setDesc("");
        // Failure is parked as code 5 and delivered by onLoadingFragmentDissmiss once the loading
        // screen is gone.
        mCode = 5;
        mInfo = info;
        if (null != loginFragment) {
            FragmentManager manager = mContext.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(loginFragment);
            transaction.commitAllowingStateLoss();
        }
        // Unlike success, failure always adds a loading fragment, whatever mShowDialog holds, so
        // dismissLoading can show the message on it. If one is already up, showLoading only toasts
        // and dismissLoading works on the existing fragment.
        showLoading("正在登录...");
        dismissLoading(errorCode, errorMsg);
    }

    /**
     * 用户点击了绑定
     */
    @Override
    public void onBindFragmentClicked(int channelId) {
        // Guard cleared by onBindSuccess, onBindFailed, onBindFragmentDissmiss and
        // onBindFragmentResume.
        if (!isOnBindClicked) {
            isOnBindClicked = true;
            if (null != userMap) {
                MIUser user = userMap.get(channelId);
                // The plugin answers through onBindSuccess or onBindFailed on this presenter.
                user.bind(mContext, this);
            }
        } else {
            Toast.makeText(mContext, "bind is processing, please wait", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绑定界面关闭
     */
    @Override
    public void onBindFragmentClose() {
        // Unlike closing the login chooser, closing the bind fragment reports nothing to MiGameSdk
        // and leaves mCode and mInfo as they were.
        if (null != bindFragment) {
            FragmentManager manager = mContext.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(bindFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 绑定界面销毁
     */
    @Override
    public void onBindFragmentDissmiss() {
        isOnBindClicked = false;
    }

    /**
     * 绑定界面重置
     */
    @Override
    public void onBindFragmentResume() {
        isOnBindClicked = false;
    }

    /**
     * 第三方绑定成功
     */
    @Override
    public void onBindSuccess(int channelId, MIUserResult result) {
        isOnBindClicked = false;
        if (null != bindFragment) {
            FragmentManager manager = mContext.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(bindFragment);
            transaction.commitAllowingStateLoss();
        }
        // Bind always uses the loading fragment, whatever mShowDialog holds, and oauthBind then
        // posts the bind request.
        showLoading("正在绑定...");
        oauthBind(channelId, result);
    }

    /**
     * 第三方绑定失败
     */
    @Override
    public void onBindFailed(int errorCode, String errorMsg) {
        isOnBindClicked = false;
        MIUserInfo info = new MIUserInfo();
        info.setVisitorFlag(0);
        info.setChannelId(errorCode);
        info.setAppId(0);
        info.setUserId(0);
        info.setToken("");
        info.setDesc("授权失败[绑定]");
        // Code 9 with its fixed description is parked for onLoadingFragmentDissmiss, which reports
        // it through onLoginCompletedResult like a login result.
        mCode = 9;
        mInfo = info;
        if (null != bindFragment) {
            FragmentManager manager = mContext.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(bindFragment);
            transaction.commitAllowingStateLoss();
        }
        // errorCode is passed on as the channel id that picks the icon, as in onLoginFailed.
        showLoading("正在绑定...");
        dismissLoading(errorCode, errorMsg);
    }

    /**
     * 绑定引导界面被点击,引导用户进行绑定
     */
    @Override
    public void onGuideFragmentClicked(int which) {
        // Button ids are looked up by resource name on every click. The visitor-back and close
        // buttons only remove the guide; any other id leads to the bind fragment.
        int visitorButtonId = ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_visitor_back");
        int closeButtonId = ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_close_guide");
        if (which == visitorButtonId || which == closeButtonId) {
            if (null != guideFragment) {
                FragmentManager manager = mContext.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(guideFragment);
                transaction.commitAllowingStateLoss();
            }
        } else {
            // isOnGuideClicked stays true until onGuideFragmentDismiss or onGuideFragmentResume
            // clears it, so repeated clicks only toast.
            if (!isOnGuideClicked) {
                isOnGuideClicked = true;
                if (null != guideFragment) {
                    FragmentManager manager = mContext.getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(guideFragment);
                    transaction.commitAllowingStateLoss();
                }
                // A fresh bind fragment is added in its own transaction, committed after the
                // guide's removal.
                bindFragment = new BindFragment();
                bindFragment.setBindFragment(this);
                FragmentManager fm = mContext.getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(bindFragment, "mi_bind");
                transaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(mContext, "guide fragment is processing, please wait", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 绑定引导界面销毁
     */
    @Override
    public void onGuideFragmentDismiss() {
        // Clearing isOnGuideCalled lets bind show the guide again.
        isOnGuideCalled = false;
        isOnGuideClicked = false;
    }

    /**
     * 绑定引导界面重置
     */
    @Override
    public void onGuideFragmentResume() {
        // Keeps the guide counted as shown while allowing one more click on it.
        isOnGuideCalled = true;
        isOnGuideClicked = false;
    }

    /**
     * Loading界面被触摸,此时可进行点击切换账号操作
     */
    @Override
    public void onLoadingFragmentTouched() {
        // One touch per loading display starts a switch. switchAccount itself still refuses while
        // isOnLoginCalled is true.
        if (!isOnLoadingTouched) {
            isOnLoadingTouched = true;
            switchAccount();
        } else {
            Toast.makeText(mContext, "loading has been touched,please wait", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 如果是token过期出现onLoadingFragmentDissmiss会被再度调用
     */
    @Override
    public void onLoadingFragmentDissmiss() {
        // Clearing isOnLoginCalled here is what lets a later login or switchAccount open the
        // chooser once a loading screen has ended.
        isOnLoading = false;
        isOnLoadingTouched = false;
        isOnLoginCalled = false;
        // For 2003 and 2004 the stored session is dropped first, so the nested login() shows the
        // login chooser instead of retrying the same token.
        if (mCode == Constants.ServerCode.TOKEN_OUT_OF_DATE || mCode == Constants.ServerCode.LOGIN_FAILED) {
            PreferencesUtils.putBoolean(mContext, "isLogin", false);
            login();
        } else {
            // Every other parked code, from login or bind, success or failure, is reported through
            // onLoginCompletedResult. A null mInfo means no outcome has been stored yet.
            if (null != mInfo) {
                MiGameSdk.getInstance().onLoginCompletedResult(mCode, mInfo);
            }
        }
    }

    public void setCanSwitchAccountByClick(boolean canSwitchAccountByClick) {
        this.loadingFragmentClickAble = canSwitchAccountByClick;
    }

    private void showLoading(String info) {
        // A second call while a loading screen is up only toasts; the existing fragment stays, and
        // a later dismissLoading acts on it.
        if (!isOnLoading) {
            isOnLoading = true;
            loadingFragment = new LoadingFragment();
            loadingFragment.setCanTouchAble(loadingFragmentClickAble);
            // Not cancelable, so the user cannot back out of it; it goes away through the delayed
            // removal in dismissLoading.
            loadingFragment.setCancelable(false);
            loadingFragment.setLoadingFragment(this);
            FragmentManager fm = mContext.getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(loadingFragment, "mi_loading");
            transaction.commitAllowingStateLoss();
        } else {
            Toast.makeText(mContext, "loading is processing,please wait for completed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every listed channel runs the same two-step timeline. After 750 ms the text shows desc and
     * the icon switches to that channel's drawable; 750 ms after that the fragment is removed. new
     * Handler() binds to the calling thread's looper, so callers must be on a thread that has one.
     */
    private void dismissLoading(int channelId, final String desc) {
        // A null loadingFragment skips the whole method, so no text, icon or removal happens.
        if (null != loadingFragment) {
            switch (channelId) {
                case Constants.USER_VISITOR: // visitor
                    Handler visitor = new Handler();
                    // Both runnables read the loadingFragment field when they run, not when they
                    // are posted.
                    visitor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_visitor"));
                            Handler good = new Handler();
                            // This second delay starts only after the first runnable has run, so
                            // removal comes about 1500 ms after the call.
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
                case Constants.USER_XIAOMI: // xiaomi
                    Handler xiaomi = new Handler();
                    xiaomi.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_xiaomi"));
                            Handler good = new Handler();
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
                case Constants.USER_TENCENTQQ: // qq
                    Handler qq = new Handler();
                    qq.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_qq"));
                            Handler good = new Handler();
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
                case Constants.USER_WECHAT: // weixin
                    Handler wechat = new Handler();
                    wechat.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_weixin"));
                            Handler good = new Handler();
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
                case Constants.USER_FACEBOOK: // facebook
                    Handler facebook = new Handler();
                    facebook.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_facebook"));
                            Handler good = new Handler();
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
                case Constants.USER_GOOGLE: // google
                    Handler google = new Handler();
                    google.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_google"));
                            Handler good = new Handler();
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
                case Constants.USER_LATIN: // latin game box
                    Handler latin = new Handler();
                    latin.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.refreshLoadingText(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"), desc);
                            // The USER_LATIN case reuses the visitor drawable for its icon.
                            loadingFragment.refreshLoadingAvatar(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_visitor"));
                            Handler good = new Handler();
                            good.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = mContext.getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.remove(loadingFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            }, 750);
                        }
                    }, 750);
                    break;
            }
        }
    }

    /**
     * Builds the channel's login request from common fields plus an extension object carrying the
     * channel's own credential. It then signs the request and posts it through fetchLoginData. A
     * channel with no case falls to default, and nothing is sent or stored.
     */
    private void oauthLogin(int channelId, MIUserResult resp) {
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userName", "");
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            // 其他参数
            JSONObject extension = new JSONObject();
            // Extension per channel: USER_GOOGLE sends id and token as uid and session,
            // USER_TENCENTQQ openid and access token, and USER_XIAOMI an empty uid with the access
            // token as session. USER_WECHAT sends the code as uid with no session, USER_FACEBOOK
            // user id and token, and USER_LATIN the user id only.
            switch (channelId) {
                case Constants.USER_GOOGLE: // google
                    extension.put("uid", resp.getGoogleResult().getId());
                    extension.put("session", resp.getGoogleResult().getToken());
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);

                    fetchLoginData(Constants.USER_GOOGLE, jsonObject);
                    break;
                // Visitors are not sent to the server: the session is stored locally and the
                // result is built straight from the plugin's visitor result.
                case Constants.USER_VISITOR: // visitor
                    PreferencesUtils.putInt(mContext, "channelId", 0);
                    PreferencesUtils.putBoolean(mContext, "isLogin", true);
                    PreferencesUtils.putString(mContext, "visitorId", resp.getVisitorResult().getUserId() + "");

                    MIUserInfo info = new MIUserInfo();
                    info.setVisitorFlag(1);
                    info.setChannelId(0);
                    info.setAppId(resp.getVisitorResult().getAppid());
                    info.setUserId(resp.getVisitorResult().getUserId());
                    info.setToken(resp.getVisitorResult().getToken());
                    info.setDesc("游客登录成功");
                    // Parked as code 4, like a server login success. With the dialog on,
                    // dismissLoading runs with channel 0 before onLoadingFragmentDissmiss reports
                    // it.
                    mCode = 4;
                    mInfo = info;
                    if (mShowDialog) {
                        dismissLoading(0, "游客登录成功");
                    } else {
                        // Without a loading screen the result is reported at once by calling
                        // onLoadingFragmentDissmiss directly.
                        onLoadingFragmentDissmiss();
                    }
                    break;
                case Constants.USER_TENCENTQQ: // qq
                    String qq_openid = resp.getTencentResult().getOpenid();
                    String qq_access_token = resp.getTencentResult().getAccess_token();
                    extension.put("uid", qq_openid);
                    extension.put("session", qq_access_token);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);

                    fetchLoginData(Constants.USER_TENCENTQQ, jsonObject);
                    break;
                case Constants.USER_XIAOMI: // xiaomi
                    String mi_openid = resp.getPassportResult().getAccessToken();
                    extension.put("uid", "");
                    extension.put("session", mi_openid);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);

                    fetchLoginData(Constants.USER_XIAOMI, jsonObject);
                    break;
                case Constants.USER_WECHAT: // weixin
                    String wechat_token = resp.getWechatResult().getCode();
                    extension.put("uid", wechat_token);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);
                    fetchLoginData(Constants.USER_WECHAT, jsonObject);
                    break;
                case Constants.USER_FACEBOOK: // facebook
                    String facebook_id = resp.getFacebookResult().getUserId();
                    String facebook_token = resp.getFacebookResult().getToken();
                    extension.put("uid", facebook_id);
                    extension.put("session", facebook_token);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);
                    fetchLoginData(Constants.USER_FACEBOOK, jsonObject);
                    break;
                case Constants.USER_LATIN: // latin game box
                    extension.put("uid", resp.getLatinGameBoxResult().getUserId());
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);
                    fetchLoginData(Constants.USER_LATIN, jsonObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bind request for a visitor account. The stored visitorId becomes userId, fixed
     * strings fill the device fields, and the nonce comes from the bind URL instead of the login
     * URL.
     */
    private void oauthBind(int channelId, MIUserResult resp) {
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        String visitorid = PreferencesUtils.getString(mContext, "visitorId");
        long puserid = 0L;
        // An empty visitorId leaves userId 0. Any other text must parse as a long, or
        // Long.parseLong throws NumberFormatException before the try block starts. Example:
        // "12345" gives 12345.
        if (!visitorid.equals("")) {
            puserid = Long.parseLong(visitorid);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("userId", puserid);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userName", "test");
            jsonObject.put("uniqueIdentify", "test");
            jsonObject.put("brand", "test");
            jsonObject.put("model", "test");
            jsonObject.put("product", "test");
            jsonObject.put("manufacturer", "test");
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().touristBind()));
            // 其他参数
            JSONObject extension = new JSONObject();
            // USER_GOOGLE sends only the id here, without the token used at login. Visitor and
            // USER_LATIN have no case, so they fall to default and nothing is posted.
            switch (channelId) {
                case Constants.USER_GOOGLE: // google
                    extension.put("uid", resp.getGoogleResult().getId());
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);

                    fetchBindingData(Constants.USER_GOOGLE, jsonObject);
                    break;
                case Constants.USER_TENCENTQQ: // qq
                    String qq_openid = resp.getTencentResult().getOpenid();
                    String qq_access_token = resp.getTencentResult().getAccess_token();
                    extension.put("uid", qq_openid);
                    extension.put("session", qq_access_token);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);

                    fetchBindingData(Constants.USER_TENCENTQQ, jsonObject);
                    break;
                case Constants.USER_XIAOMI: // xiaomi
                    String mi_openid = resp.getPassportResult().getAccessToken();
                    extension.put("uid", "");
                    extension.put("session", mi_openid);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);

                    fetchBindingData(Constants.USER_XIAOMI, jsonObject);
                    break;
                case Constants.USER_WECHAT: // weixin
                    String wechat_token = resp.getWechatResult().getCode();
                    extension.put("uid", wechat_token);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);
                    fetchBindingData(Constants.USER_WECHAT, jsonObject);
                    break;
                case Constants.USER_FACEBOOK: // facebook
                    String facebook_id = resp.getFacebookResult().getUserId();
                    String facebook_token = resp.getFacebookResult().getToken();
                    extension.put("uid", facebook_id);
                    extension.put("session", facebook_token);
                    jsonObject.put("extension", extension);
                    // 签名处理
                    SignUtils.encStr(jsonObject);
                    fetchBindingData(Constants.USER_FACEBOOK, jsonObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the signed request to the login URL. Both listener methods park the outcome in mCode
     * and mInfo, then end the loading screen through dismissLoading, or call
     * onLoadingFragmentDissmiss directly when mShowDialog is false. channelId is final so the
     * listener can capture it.
     */
    private void fetchLoginData(final int channelId, JSONObject jsonObject) {
        // 服务器登陆
        HttpSender.sendSynPost(UrlPath.getInstance().login(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int errCode, JSONObject jsStr, String errStr) {
                long appid = 0;
                long userid = 0;
                String token = null;
                try {
                    // An answer missing a field fails as a parse error, as HttpSender reports one.
                    appid = jsStr.getLong("appid");
                    userid = jsStr.getLong("userId");
                    token = jsStr.getString("token");
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(304, "解析错误");
                    return;
                }
                // The server's session replaces the stored one, and visitorId is emptied, so
                // oauthBind would send userId 0 until a visitor login stores it again.
                PreferencesUtils.putInt(mContext, "channelId", channelId);
                PreferencesUtils.putString(mContext, "token", token);
                PreferencesUtils.putString(mContext, "userId", userid + "");
                PreferencesUtils.putString(mContext, "visitorId", "");
                PreferencesUtils.putBoolean(mContext, "isLogin", true);

                MIUserInfo info = new MIUserInfo();
                info.setVisitorFlag(0);
                info.setChannelId(channelId);
                info.setAppId(appid);
                info.setUserId(userid);
                info.setToken(token);
                info.setDesc("登录成功");
                // Code 4 is parked; dismissLoading shows the success text on its 750 ms step, and
                // the report itself comes from onLoadingFragmentDissmiss.
                mCode = 4;
                mInfo = info;
                if (mShowDialog) {
                    dismissLoading(channelId, "登录成功");
                } else {
                    onLoadingFragmentDissmiss();
                }
            }

            @Override
            public void onFailed(int errCode, String errDesc) {
                MIUserInfo info = new MIUserInfo();
                info.setVisitorFlag(0);
                info.setChannelId(channelId);
                info.setAppId(0);
                info.setUserId(0);
                info.setToken("");
                info.setDesc(errDesc);
                // Defaults to code 5 with the server's description. The two server codes below
                // replace mCode, so onLoadingFragmentDissmiss drops the session and reopens login
                // instead of reporting.
                mCode = 5;
                mInfo = info;
                // Example: a token-expired answer to a stored-session login sets mCode to that
                // code and shows the expiry text. onLoadingFragmentDissmiss then clears isLogin
                // and calls login, which adds the chooser.
                if (Constants.ServerCode.TOKEN_OUT_OF_DATE == errCode) {
                    mCode = Constants.ServerCode.TOKEN_OUT_OF_DATE;
                    if (mShowDialog) {
                        dismissLoading(channelId, "token过期");
                    } else {
                        onLoadingFragmentDissmiss();
                    }
                } else if (Constants.ServerCode.LOGIN_FAILED == errCode) {
                    mCode = Constants.ServerCode.LOGIN_FAILED;
                    if (mShowDialog) {
                        dismissLoading(channelId, "登录失败");
                    } else {
                        onLoadingFragmentDissmiss();
                    }
                } else {
                    if (mShowDialog) {
                        dismissLoading(channelId, "登录失败");
                    } else {
                        onLoadingFragmentDissmiss();
                    }
                }
            }
        });
    }

    /**
     * Same shape as fetchLoginData but for the bind URL: it always uses the loading fragment, and
     * it parks codes 8 and 9. Both results still reach MiGameSdk through onLoginCompletedResult.
     */
    private void fetchBindingData(final int channelId, JSONObject jsonObject) {
        // 服务器绑定
        HttpSender.sendSynPost(UrlPath.getInstance().touristBind(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int errCode, JSONObject jsStr, String errStr) {
                Log.d("MiGameSDK", "绑定结果：" + errStr);
                long appid = 0;
                long userid = 0;
                String token = null;
                try {
                    appid = jsStr.getLong("appid");
                    userid = jsStr.getLong("userId");
                    token = jsStr.getString("token");
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed(304, "解析错误");
                    return;
                }
                MIUserInfo info = new MIUserInfo();
                info.setVisitorFlag(0);
                info.setChannelId(channelId);
                info.setAppId(appid);
                info.setUserId(userid);
                info.setToken(token);
                info.setDesc("绑定成功");
                mCode = 8;
                mInfo = info;
                // The bound channel becomes the stored session, so bind refuses afterwards unless
                // that channel id is 0.
                PreferencesUtils.putInt(mContext, "channelId", channelId);
                PreferencesUtils.putString(mContext, "token", token);
                PreferencesUtils.putString(mContext, "userId", userid + "");
                PreferencesUtils.putString(mContext, "visitorId", "");
                PreferencesUtils.putBoolean(mContext, "isLogin", true);
                dismissLoading(channelId, "绑定成功");
            }

            @Override
            public void onFailed(int errCode, String errDesc) {
                Log.d("MiGameSDK", "绑定失败：" + errDesc);
                MIUserInfo info = new MIUserInfo();
                info.setVisitorFlag(0);
                info.setChannelId(channelId);
                info.setAppId(0);
                info.setUserId(0);
                info.setToken("");
                info.setDesc("绑定失败");
                mCode = 9;
                mInfo = info;
                // The loading text shows the server's errDesc, while the reported info keeps the
                // fixed bind-failed description.
                dismissLoading(channelId, errDesc);
            }
        });
    }
}
