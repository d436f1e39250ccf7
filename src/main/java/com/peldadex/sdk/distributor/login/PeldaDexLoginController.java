/*
 * Chooses how a player logs in at startup. On a first launch it asks the server whether tourist
 * login is possible; on later launches it repeats the login type recorded in shared preferences.
 * The tourist check, tourist login and binding each run as AsyncTasks. Check and login results
 * come back through the listeners passed here and are forwarded to PeldaDexSDK, while binding
 * reports its own result. One instance is created lazily and shared.
 */
package com.peldadex.sdk.distributor.login;

import android.app.Activity;
import android.content.Context;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.base.Constants;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.login.task.BindTouristTask;
import com.peldadex.sdk.distributor.login.task.CanTouristloginTask;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.verify.UToken;

/**
 * 游客登录、游客账号绑定及启动时登录流程的控制
 */
public class PeldaDexLoginController {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PeldaDexLoginController mInstance;

    public static PeldaDexLoginController getInstance() {
        if (mInstance == null) {
            synchronized (PeldaDexLoginController.class) {
                if (mInstance == null) {
                    mInstance = new PeldaDexLoginController();
                }
            }
        }
        return mInstance;
    }

    private boolean isNewUser(Context activity) {
        // Defaults to true, so a missing key is treated as a new user.
        return SharedPreferenceUtil.getInstance(activity.getApplicationContext()).getBoolean(Constants.SP.IS_NEW_USER, true);
    }

    private boolean isPreviousLoginTourist(Context activity) {
        // Also defaults to true, so without a stored value the tourist login path is taken.
        return SharedPreferenceUtil.getInstance(activity.getApplicationContext()).getBoolean(Constants.SP.PREVIOUS_LOGIN_IS_TOURIST, true);
    }

    /**
     * 启动时调用此接口
     */
    public void lastTimeLogin(final Activity activity) {
        // First launch: the server answers whether tourist login is allowed, and the answer
        // arrives asynchronously in onTouristResult.
        if (isNewUser(activity)) {
            // 是否有游客账号 结果显示游客登陆按钮
            checkTouristLogin(new CanTouristLoginListener() {
                @Override
                public void onTouristResult(boolean canTouristLogin) {
                    if (canTouristLogin) {
                        // 有游客账号 显示游客登陆按钮
                        PeldaDexSDK.getInstance().onFirstTouristLogin();
                    } else {
                        // 正常登陆
                        PeldaDexSDK.getInstance().onAuthResult(new UToken(18));
                    }
                }
            });
        } else {
            // Returning user: replay a tourist login, or hand over to the normal user login after
            // setting the activity as the SDK context.
            if (isPreviousLoginTourist(activity)) {
                PeldaDexLoginController.getInstance().touristLogin(activity,
                        new TouristLoginTask.OnLoginFinishedListener() {
                            @Override
                            public void onResult(UToken state) {
                                // 游客登陆
                                PeldaDexSDK.getInstance().onAuthResult(state);
                            }
                        });
            } else {
                // 正常登陆
                PeldaDexSDK.getInstance().setContext(activity);
                PeldaDexUser.getInstance().login();
            }
        }
    }

    /**
     * 检查是否支持游客登录
     *
     * @param listener 是否支持游客登录
     */
    public void checkTouristLogin(CanTouristLoginListener listener) {
        // Runs on a new task each call; the listener gets the server's answer later, not before
        // this method returns.
        new CanTouristloginTask(listener).execute();
    }

    public void touristLogin(final Activity activity,
                             TouristLoginTask.OnLoginFinishedListener listener) {
        // Each call creates and runs a new TouristLoginTask, and its result reaches only the given
        // listener.
        new TouristLoginTask(listener).execute();
    }

    public void bindTouristLogin(final Activity activity, String uid,
                                 String token) {
        // The bind result is delivered by BindTouristTask itself through PeldaDexSDK.onAuthResult.
        // Concatenating with "" sends a null uid as the text "null".
        new BindTouristTask().execute(uid + "", token);
    }
}
