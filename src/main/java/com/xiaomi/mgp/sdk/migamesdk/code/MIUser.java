package com.xiaomi.mgp.sdk.migamesdk.code;

import android.app.Activity;

/**
 * 用户操作的插件接口
 */
public interface MIUser {
    /**
     * 用来初始化用户插件
     * @param activity
     * @param sdkParams
     */
    void init(Activity activity, SDKParams sdkParams);
    /**
     * 调起用户登录界面
     */
    void login(Activity activity, MIContact.ILoginPresenter loginPresenter);
    /**
     * 调起用户绑定界面
     */
    void bind(Activity activity, MIContact.IBindPresenter bindPresenter);
}
