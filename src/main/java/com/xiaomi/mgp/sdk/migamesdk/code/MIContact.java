/*
 * Groups the contracts between the SDK's screens and its flow logic. The fragment interfaces
 * report user actions on a screen: closing, dismissing, resuming, or clicking with a request type.
 * The presenter interfaces report the outcome of login, binding and payment, each as a success
 * method and a failure method carrying an int code. In WechatPay, IPayPresenter receives
 * Constants.PAY_WEPAY as that code. On failure it also gets a message string, and on success an
 * empty MIPayResult.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

/**
 * Each nested interface is implicitly public and static, so it is referenced as, for example,
 * MIContact.IPayPresenter and implemented independently of the others.
 */
public interface MIContact {

    /**
     * 取消自动登录提示
     */
    interface IResultFragment {
        /**
         * 切换账号
         */
        void onResultClose();

        /**
         * 继续登录
         */
        void onResultConfirm();

        /**
         * 关闭fragment
         */
        void onResultDismiss();
    }

    /**
     * 第一次支付确认
     */
    interface IPayFragment {
        /**
         * 关闭支付页面
         */
        void onPayFragmentClose();

        /**
         * 关闭fragment
         */
        void onPayFragmentDissmiss();

        /**
         * 继续支付
         */
        void onPayFragmentResume();
    }

    /**
     * 第一次登录成功提醒绑定手机号
     */
    interface IBindFragment {
        /**
         * 用户绑定/更新手机号
         *
         * @param requestType 请求类型
         */
        void onBindFragmentClicked(int requestType);

        /**
         * 关闭绑定页面
         */
        void onBindFragmentClose();

        /**
         * 关闭fragment
         */
        void onBindFragmentDissmiss();

        /**
         * 回到登录/支付页面
         */
        void onBindFragmentResume();

    }

    /**
     * 新手玩家、基础账号接入流程的登录流程
     */
    interface IGuideFragment {
        /**
         * 按钮点击
         *
         * @param requestType 请求类型
         */
        void onGuideFragmentClicked(int requestType);

        /**
         * 关闭fragment
         */
        void onGuideFragmentDismiss();

        /**
         * 启动fragment
         */
        void onGuideFragmentResume();
    }

    /**
     * 基础登录界面
     */
    interface ILoginFragment {
        /**
         * 根据平台获取支持的登录方式
         */
        boolean isSupportLoginMethod(int platform);

        /**
         * 点击登录
         *
         * @param platform         登录平台
         * @param hasClickThirdBtn 是否点击第三方登录按钮
         */
        void onLoginFragmentClicked(int platform, boolean hasClickThirdBtn);

        /**
         * 关闭登录页面
         */
        void onLoginFragmentClose();

        /**
         * 关闭fragment
         */
        void onLoginFragmentDissmiss();

        /**
         * 启动fragment
         */
        void onLoginFragmentResume();
    }

    /**
     * 加载loading页面
     */
    interface ILoadingFragment {
        /**
         * 退出Fragment
         */
        void onLoadingFragmentDissmiss();

        /**
         * 点击界面其他地方，关闭fragment
         */
        void onLoadingFragmentTouched();
    }

    /**
     * 登录结果回调
     */
    interface ILoginPresenter {

        /**
         * 登录成功回调
         */
        void onLoginSuccess(int code, MIUserResult result);

        /**
         * 登录失败的回调
         */
        void onLoginFailed(int code, String desc);
    }

    /**
     * 绑定结果的回调
     */
    interface IBindPresenter {

        /**
         * 绑定成功调用
         */
        void onBindSuccess(int code, MIUserResult result);

        /**
         * 绑定失败调用
         */
        void onBindFailed(int code, String msg);
    }

    /**
     * 支付结果的回调
     */
    interface IPayPresenter {

        /**
         * 支付成功的回调
         */
        void onPaySuccess(int code, MIPayResult payResult);

        /**
         * 支付失败的回调
         */
        void onPayFailed(int code, String desc);
    }


}
