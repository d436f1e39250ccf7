/*
 * Callbacks through which SDK results reach the game: initialization, login, account switching,
 * token verification, logout, payment and product queries.
 */
package com.peldadex.sdk.base;

import com.peldadex.sdk.ProductQueryResult;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.verify.UToken;

import java.util.List;

public interface IXMGameSDKListener {
	/**
	 * 初始化结果
	 */
	void onResult(int code, String data);

	/**
	 * 登录游戏结果
	 */
	void onLoginResult(String jsonData);

	/**
	 * 切换账号
	 */
	void onSwitchAccount(String jsonData);

	void onFirstTouristLogin();
	
	
	/**
	 * 用户token验证返回
	 */
	void onAuthResult(UToken state);

	/**
	 * 登出游戏
	 */
	void onLogout();
	
	/**
	 * 统一计费结果
	 */
	void onSinglePayResult(int code,PeldaDexOrder mOrderItemInfo);
	
	/**
	 * 返回商品查询结果
	 */
	void onProductQueryResult(List<ProductQueryResult> results);
	
	void onCustomInitResult(String jsonData);

	/**
	 * This no-argument overload is separate from onSwitchAccount(String), and since neither has a
	 * default body, implementations must provide both.
	 */
	void onSwitchAccount();
}
