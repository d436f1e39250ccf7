/*
 * Front door of the SDK for the game: each public method optionally checks the activity and the
 * network, records analytics events through MiStatUtils, and posts the real work through
 * PeldaDexSDK.runOnMainThread to PeldaDexUser, PeldaDexPay or PeldaDexLoginController. init
 * installs one IXMGameSDKListener on PeldaDexSDK that turns numeric result codes, auth tokens and
 * other callbacks into calls on the caller's PeldaDexInitListener, mostly posted to the main
 * thread. The only shared state is the isSwitchAccount flag, written by the string login and
 * switch callbacks and read when an auth token arrives. init is meant to run first, because the
 * listener it installs is the path by which later login, pay and subscribe results reach the game.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.ProductQueryResult;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.distributor.login.PeldaDexLoginController;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.distributor.report.MiStatUtils;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台接口
 */
public class PeldaDexPlatform {
	/**
	 * Tells onAuthResult whether the token belongs to an account switch. onSwitchAccount(String)
	 * sets it and onLoginResult(String) clears it. A successful token then goes to
	 * initListener.onSwitchAccount when it is set, or to onLoginResult(4, token) when it is clear.
	 */
	private boolean isSwitchAccount = false;
    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private PeldaDexPlatform() {

    }
    
    private static PeldaDexPlatform instance;
    
    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static PeldaDexPlatform getInstance() {
        if(instance == null) {
            instance = new PeldaDexPlatform();
        }
        return instance;
    }
    
    /**
     * 游客账号绑定
     * @param account
     */
    public void bindTouristLogin(final Activity activity, final String account) {
    	// A null activity or a failed network check ends the call silently, with no result code
    	// sent to any listener.
    	if(activity == null)
    		return;
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity))
    		return;
    	// A new track id is taken before the event, so each bind attempt is counted under its own
    	// id.
    	MiStatUtils.getInstance().changeTrackId();
    	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_tourist_bind");
    	
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The bind needs a sign from the user plugin, so it runs only inside the callback
				// that delivers that sign.
				PeldaDexUser.getInstance().acquireAccountMessage(new IAcquireAccountListener() {
					@Override
					public void onAcquireAccountResult(String sign) {
						PeldaDexLoginController.getInstance().bindTouristLogin(activity, account, sign);
					}
				});
			}
		});
    }
    
    /**
     * 判断是否可以进行游客登录或绑定
     * @param listener
     */
    public void canTouristLogin(final Activity activity, final CanTouristLoginListener listener) {
    	// Both arguments are required; if either is null the listener is never called.
    	if(activity == null || listener == null)
    		return;
    	
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
    		return;
    	}
    	
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The answer goes to the given CanTouristLoginListener, not through the SDK
				// listener that init installed.
				PeldaDexLoginController.getInstance().checkTouristLogin(listener);
			}
		});
    }
    
    /**
     * 退出游戏
     */
    public void exitSDK(final PeldaDexExitListener listener) {
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
		    	// When the plugin supports "exit" it handles the exit itself and
		    	// listener.onGameExit is not called here; otherwise a non-null listener is told
		    	// directly.
		    	if (PeldaDexUser.getInstance().isSupport("exit")) {
					PeldaDexUser.getInstance().exit();
				} else {
					if (listener != null) {
						listener.onGameExit();
					}
				}
			}
		});
    }
    
    /**
     * 初始化接口（联运SDK初始化请放置在Activity的onCreate方法中）
     * @param activity
     * @param initListener
     */
    public void init(Activity activity, final PeldaDexInitListener initListener) {
        // Without a listener nothing is initialized at all, not even analytics.
        if (null == initListener) {
            Log.d("PeldaDexSDK", "PeldaDexInitListener must be not null.");
            return;
        }
        try {
            // The listener is installed before PeldaDexSDK.init runs, so results raised during init
            // reach initListener.
            PeldaDexSDK.getInstance().setSDKListener(new IXMGameSDKListener() {
                @Override
                public void onResult(int eFlag, final String msg) {
                    Log.d("PeldaDexSDK", "onResult.code:" + eFlag + ";msg:" + msg);
                    
                    // eFlag is not declared final, so it is copied into a final local that the
                    // Runnable can capture.
                    final int resultCode = eFlag;
                    
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
		                    // Maps result codes to listener methods: 1 and 2 go to init, 5 to a
		                    // failed login, 10, 11 and 33 to 35 to pay, 40 to destroy, 1010, 1011
		                    // and 1014 to subscribe, 1012 and 1013 to unsubscribe. For example,
		                    // code 11 with msg "E1" records channel_pay_fail and u8_pay_fail, each
		                    // with errCode=E1, then u8_pay_fail with no parameter, and then calls
		                    // onPayResult(11, "E1").
		                    switch (resultCode) {
		                        case 1: {
		                            initListener.onInitResult(1, msg);
		                            break;
		                        }
		                        case 2: {
		                            initListener.onInitResult(2, msg);
		                            break;
		                        }
		                        case 5: {
		                        	HashMap<String, String> param = new HashMap<String, String>();
		                    		param.put("errCode", msg);
		                        	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_login_fail", param);
		                            // 渠道登录失败
		                        	initListener.onLoginResult(5, null);
		                            break;
		                        }
		                        case 10: {
		                        	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_pay_succ");
		                        	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_succ");
		                            initListener.onPayResult(10, msg);
		                            break;
		                        }
		                        case 11: {
		                        	HashMap<String, String> param = new HashMap<String, String>();
		                    		param.put("errCode", msg);
		                        	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_pay_fail", param);
		                        	
		                        	// u8_pay_fail is counted twice, once with the errCode
		                        	// parameter and once without it.
		                        	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_fail", param);
		                            MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_fail");
		                            initListener.onPayResult(11, msg);
		                            break;
		                        }
		                        case 33: {
		                            initListener.onPayResult(33, msg);
		                            break;
		                        }
		                        case 34: {
		                            initListener.onPayResult(34, msg);
		                            break;
		                        }
		                        case 35: {
		                            initListener.onPayResult(35, msg);
		                            break;
		                        }
		                        case 40: {
		                            initListener.onDestroy();
		                            break;
		                        }
		                        case 1010:{
		                            initListener.onSubscribeResult(1010, msg);
		                            break;
		                        }
		                        case 1011:{
		                            initListener.onSubscribeResult(1011, msg);
		                            break;
		                        }
		                        case 1012:{
		                            initListener.onUnsubscribeResult(1012, msg);
		                            break;
		                        }
		                        case 1013:{
		                            initListener.onUnsubscribeResult(1013, msg);
		                            break;
		                        }
		                        case 1014:{
		                            initListener.onSubscribeResult(1014, msg);
		                            break;
		                        }
		                        // Codes not listed above pass through unchanged to the generic
		                        // onResult.
		                        default: {
		                            initListener.onResult(resultCode, msg);
		                        }
		                    }
						}
					});
                }
                
                @Override
                public void onLoginResult(String msg) {
                    // This string callback only logs and clears the switch flag; the login result
                    // reaches the game later from onAuthResult.
                    Log.d("PeldaDexSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", msg);
                    isSwitchAccount = false;
                }

                @Override
                public void onAuthResult(final UToken uToken) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
		                	// Tourist tokens use separate success and failure event names;
		                	// touristLogin marks its tokens as tourist before they arrive here.
		                	String succ = "u8_login_succ";
		        			String fail = "u8_login_fail";
		        			if (uToken.isTouristAccount()) {
		        				succ = "u8_tourist_login_succ";
		        				fail = "u8_tourist_login_fail";
		        			}
		                    // During an account switch a failed token is only recorded and logged,
		                    // and the game listener is not called.
		                    if(isSwitchAccount) {
		                    	if (uToken.isSuc()) {
		                    		MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", succ);
		                    		initListener.onSwitchAccount(uToken);
		        				} else {
		        					HashMap<String, String> param = new HashMap<String, String>();
		        		    		param.put("errCode", String.valueOf(uToken.getCode()));
		        		    		MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", fail, param);
		        					Log.e("PeldaDexSDK", "switch account auth failed.");
		        				}
		                    } else {
		                    	// On a normal login a failure is reported as code 5 with the token
		                    	// and ends the method, so only a success reaches the code-4 call
		                    	// below.
		                    	if (!uToken.isSuc()) {
		        					HashMap<String, String> param = new HashMap<String, String>();
		        		    		param.put("errCode", String.valueOf(uToken.getCode()));
		        		    		MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", fail, param);
		        					initListener.onLoginResult(5, uToken);
		        					return;
		        				}
		                    	
		                    	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", succ);
		                    	initListener.onLoginResult(4, uToken);
		                    }
						}
                    });
                }
                
                @Override
                public void onSwitchAccount(String msg) {
                	Log.d("PeldaDexSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", msg);
                    // Set before the matching onAuthResult runs, so the next successful token is
                    // routed to onSwitchAccount.
                    isSwitchAccount = true;
                }

                @Override
                public void onProductQueryResult(List<ProductQueryResult> productList) {
                    // A null list is dropped and the listener is not called. This callback runs on
                    // the calling thread and is not posted to the main thread.
                    if (null == productList) {
                        Log.e("PeldaDexSDK", "product query result with null. ");
                        return;
                    }
                    Log.d("PeldaDexSDK", "product query result:" + productList.size());
                    initListener.onProductQueryResult(productList);
                }

                @Override
                public void onSinglePayResult(int resultCode, PeldaDexOrder order) {
                    // Forwarded on the calling thread, like onCustomInitResult and
                    // onFirstTouristLogin below.
                    initListener.onSinglePayResult(resultCode, order);
                }

				@Override
				public void onCustomInitResult(String msg) {
					initListener.onCustomInitResult(msg);
				}

				@Override
				public void onLogout() {
					PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							initListener.onLogout();
						}
					});
				}

				@Override
				public void onFirstTouristLogin() {
					initListener.onFirstTouristLogin();
				}

				@Override
				public void onSwitchAccount() {
					// The no-argument switch callback is passed to the game as a logout, on the
					// main thread.
					PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							initListener.onLogout();
						}
					});
				}
            });
            
            // Analytics and reporting are set up before PeldaDexSDK.init, using the app id and
            // report URLs that PeldaDexSDK already returns at this point.
            MiStatUtils.init(activity);
            MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "mgp_sdk_init");
            ReporterUtils.init(activity,
            		String.valueOf(PeldaDexSDK.getInstance().getAppID()), 
            		PeldaDexSDK.getInstance().getReportGetUrl(), 
            		PeldaDexSDK.getInstance().getReportPostUrl(),
            		PeldaDexSDK.getInstance().getReportHost());
            PeldaDexVisitorID.init(activity);
            
            // The SDK is initialized before onCreate is forwarded to it.
            PeldaDexSDK.getInstance().init(activity);
            PeldaDexSDK.getInstance().onCreate();
        } catch (Exception e) {
            // Any exception thrown while setting up is reported as init failure code 2 on the
            // calling thread; the message may be null.
            initListener.onInitResult(2, e.getMessage());
            Log.e("PeldaDexSDK", "init failed.", e);
            e.printStackTrace();
        }

    }

    /**
     * 最后登录的账号
     * @param activity 当前Activty的对象
     */
    public void lastTimeLogin(final Activity activity){
    	if(activity == null) {
    		return;
    	}
    	
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
    		// Network failure is reported as code 5, the code that init's listener treats as a
    		// failed login.
    		PeldaDexSDK.getInstance().onResult(5, "network is not available");
    		return;
    	}
    	
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PeldaDexLoginController.getInstance().lastTimeLogin(activity);
			}
		});
    }

    /**
     * 渠道登陆接口
     * @param activity 当前Activty的对象
     */
    public void login(final Activity activity) {
    	if(activity == null) {
    		return;
    	}
    	
    	// The tracking event is recorded even when the network check below fails.
    	MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_channel_login");
    	
        // The context is stored before the network check, so it is updated even when the call ends
        // there.
        PeldaDexSDK.getInstance().setContext(activity);
        if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
        	PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
        	public void run() {
                PeldaDexUser.getInstance().login();
            }      
        });
    }
    
    /**
     * 渠道登陆接口
     * @param activity 当前Activty的对象
     */
    public void loginCustom(final Activity activity, final String loginType) {
    	MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_channel_login");
    	
    	PeldaDexSDK.getInstance().setContext(activity);
        if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
        	PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
	            // When the plugin does not support "loginCustom", a plain login runs and loginType
	            // is not used.
	            if(PeldaDexUser.getInstance().isSupport("loginCustom"))
	            	PeldaDexUser.getInstance().login(loginType);
	            else
	            	PeldaDexUser.getInstance().login();
			}
		});
    }

    /**
     * 退出登陆接口
     */
    public void logout() {
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
		    	// When "logout" is unsupported the call does nothing and no callback follows.
		    	if(PeldaDexUser.getInstance().isSupport("logout")) {
		            PeldaDexUser.getInstance().logout();
		        }
			}
		});

    }

    /**
     * 支付接口
     * @param activity 当前Activty的对象
     * @param payParams 必要的参数
     */
    public void pay(Activity activity, final PayParams payParams) {
    	MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_pay");
        
    	PeldaDexSDK.getInstance().setContext(activity);
    	// Unlike login, a failed network check here sends no result code, so the game gets no pay
    	// callback.
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
    		public void run() {
    			PeldaDexPay.getInstance().pay(payParams);
    		}
    	});
    }
    
    public void payCustom(Activity activity, final PayParams payParams, final String customData) {
    	MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_pay");
    	
    	PeldaDexSDK.getInstance().setContext(activity);
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
    		public void run() {
                // Without "payCustom" support a normal pay runs and customData is not used.
                if(PeldaDexPay.getInstance().isSupport("payCustom"))
                	PeldaDexPay.getInstance().payCustom(payParams, customData);
                else
                	PeldaDexPay.getInstance().pay(payParams);
    		}
    	});
    }

    /**
     * 提交角色数据接口
     * @param data 必要的参数
     */
    public void submitExtraData(final UserExtraData data) {
    	// No network or null check here; the data goes to the user plugin on the main thread.
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PeldaDexUser.getInstance().submitExtraData(data);
			}
		});

    }
    
    /**
     * 显示账号中心
     */
    public void showAccountCenter() {
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
		    	// Does nothing when the plugin lacks "showAccountCenter".
		    	if(PeldaDexUser.getInstance().isSupport("showAccountCenter")) {
		            PeldaDexUser.getInstance().showAccountCenter();
		        }
			}
		});
    	
    }
    
    /**
     * 是否可以切换账号
     * @param canClick
     */
    public void setCanClickToSwitchAccount(final boolean canClick) {
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The flag is handed to the user plugin on the main thread without any check.
				PeldaDexUser.getInstance().setCanClickToSwitchAccount(canClick);
			}
		});
    	
    }
    
    /**
     * 切换账号 - 开始切换完开始登录
     */
    public void switchAccount() {
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
		    	// Results from the switch come back through onSwitchAccount(String) and then
		    	// onAuthResult in the listener set up by init.
		    	PeldaDexUser.getInstance().switchLogin();
			}
		});
    }
    
    /**
     * 发起商品查询请求，获取渠道的商品信息
     */
    public void queryProducts(Activity activity) {
    	// No network check; the product list comes back through onProductQueryResult.
    	PeldaDexSDK.getInstance().setContext(activity);
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
    		public void run() {
    			PeldaDexUser.getInstance().queryProducts();
    		}
    	});
    }

    
    /**
     * 游客登录
     * @param activity
     */
    public void touristLogin(final Activity activity) {
    	if(activity == null)
    		return;
    	
    	// The network is checked before the tracking event, so offline attempts are not counted,
    	// unlike login.
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
    		PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
    	
    	MiStatUtils.getInstance().changeTrackId();
    	MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_tourist_login");
    	
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PeldaDexLoginController.getInstance().touristLogin(activity, new TouristLoginTask.OnLoginFinishedListener() {
					@Override
					public void onResult(UToken token) {
						// Marking the token as a tourist account makes onAuthResult use the
						// tourist event names before the usual login routing.
						token.setTouristAccount(true);
						PeldaDexSDK.getInstance().onAuthResult(token);
					}
				});
			}
		});
    }
    
    /**
     * 订阅渠道商品
     * @param activity
     * @param payParams
     */
    public void subscribeGoods(Activity activity, final PayParams payParams) {
    	// The network is checked before setContext here, so the stored context stays unchanged
    	// when offline.
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
    	
    	PeldaDexSDK.getInstance().setContext(activity);
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
    		public void run() {
    			PeldaDexPay.getInstance().subscribeGoods(payParams);
    		}
    	});
    }
    
    /**
     * Same flow as subscribeGoods; the goods map is passed to the pay plugin as given.
     */
    public void unsubscribeGoods(Activity activity, final Map<String, String> goods) {
    	if(!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
    	
    	PeldaDexSDK.getInstance().setContext(activity);
    	PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
    		public void run() {
    			PeldaDexPay.getInstance().unsubscribeGoods(goods);
    		}
    	});
    }
}
