/*
 * Plugin category codes 1 to 6, and, in the nested SP class, the shared-preference key names that
 * the login controller reads.
 */
package com.peldadex.sdk.base;

public class Constants {
	public static final int PLUGIN_TYPE_USER = 1; // 用户类(登录
	public static final int PLUGIN_TYPE_PAY = 2; // 支付类(支付
	public static final int PLUGIN_TYPE_PUSH = 3; // 推送
	public static final int PLUGIN_TYPE_SHARE = 4; // 分享
	public static final int PLUGIN_TYPE_ANALYTICS = 5; // 统计
	public static final int PLUGIN_TYPE_DOWNLOAD = 6; // 下载升级类（下载

	/**
	 * The login controller reads both keys with a default of true, so a key that was never written
	 * counts as a new user whose last login was a tourist.
	 */
	public class SP {
		/**
		 * 上次儿启动游戏时登录的是游客账号还是绑定过的账号
		 */
		public static final String PREVIOUS_LOGIN_IS_TOURIST = "PREVIOUS_LOGIN_IS_TOURIST";

		/**
		 * 用来判断是否为第一次启动游戏<br/>
		 * 如果为第一次启动，不主动登录；如果有游客账号，可以显示游客登录按钮
		 */
		public static final String IS_NEW_USER = "IS_NEW_USER";
	}
}
