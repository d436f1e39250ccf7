/*
 * Runs a Xiaomi account OAuth flow for either login or bind and reports the outcome to the
 * presenter chosen by the latest call. init must come first: it stores the SDKParams that supply
 * the app id and redirect URL, and it registers a lifecycle listener. login and bind set the
 * flags, build the authorize request and pass the returned future to waitAndCallbackResult, which
 * waits on it in an AsyncTask on a cached thread pool. onPostExecute stores the outcome in the
 * shared results field, and showResult then calls the presenter on the UI thread. onDestroy
 * cancels a wait still in progress.
 */
package com.xiaomi.mgp.sdk.channels.login;

import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIActivityListener;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUserResult;
import com.xiaomi.mgp.sdk.migamesdk.code.SDKParams;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MiPassportLogin implements MIUser {

    private Activity context;
    private SDKParams params;
    private MIContact.ILoginPresenter loginPresenter;
    private MIContact.IBindPresenter bindPresenter;
    /**
     * After login or bind exactly one of these flags is true, so showResult calls only the
     * presenter of the current operation even though both presenter fields stay set.
     */
    private boolean loginFlag = false;
    private boolean bindFlag = false;
    /**
     * Written in onPostExecute and read in showResult; null there means failure.
     */
    XiaomiOAuthResults results;
    /**
     * executeOnExecutor uses this pool, so each wait gets a thread of its own, and idle threads
     * are reused.
     */
    Executor mExecutor = Executors.newCachedThreadPool();
    private AsyncTask waitResultTask;

    private MIActivityListener activityListener = new MIActivityListener() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

        }

        @Override
        public void onDestroy() {
            // cancel(false) does not interrupt the waiting thread, but a cancelled AsyncTask skips
            // onPostExecute, so no presenter is called after the activity is destroyed.
            if(waitResultTask != null && !waitResultTask.isCancelled()){
                waitResultTask.cancel(false);
            }
        }
    };


    /**
     * Reads from the params stored by init, so login or bind before init has no params to read.
     */
    private Long getAppId() {
        return this.params.getLong("mipassport_appId");
    }

    private String getRedirectUrl() {
        return this.params.getString("mipassport_redirectUrl");
    }

    /**
     * Builds a new one-element scope array on every call.
     */
    private int[] getScope() {
        int[] result = { 1 };
        return Arrays.copyOf(result, result.length);
    }

    @Override
    public void login(Activity context, MIContact.ILoginPresenter loginPresenter){
        this.context = context;
        this.loginPresenter = loginPresenter;
        loginFlag = true;
        bindFlag = false;
        XiaomiOAuthorize builder = new XiaomiOAuthorize();
        // The chained calls are given the app id, the redirect URL, the scope and two boolean
        // flags. The last call, which takes the activity, returns the future that
        // waitAndCallbackResult waits on.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = builder.a(getAppId())
                .a(getRedirectUrl())
                .a(getScope())
                .b(true)
                .a(false)
                .a(context);
        waitAndCallbackResult(future);
    }


    @Override
    public void bind(Activity context, MIContact.IBindPresenter bindPresenter) {
        this.context = context;
        this.bindPresenter = bindPresenter;
        loginFlag = false;
        bindFlag = true;
        XiaomiOAuthorize builder = new XiaomiOAuthorize();
        // Same request as login; only the flags and the presenter differ.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = builder.a(getAppId())
                .a(getRedirectUrl())
                .a(getScope())
                .b(true)
                .a(false)
                .a(context);
        waitAndCallbackResult(future);
    }

    @Override
    public void init(Activity context, SDKParams params) {
        this.context = context;
        this.params = params;
        // Registering the listener lets onDestroy cancel a pending wait.
        MiGameSdk.getInstance().getActivityListeners().add(activityListener);
    }


    private void showResult(String s) {
        Log.d("MiGameSDK", "mipassport login：" + s);
        // Presenter callbacks run on the UI thread of the activity passed to the latest login or
        // bind.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (results != null) {
                    MIUserResult result = new MIUserResult();
                    // The eight accessor values go to forMiPassport in this order, with h before
                    // d.
                    result.forMiPassport(results.a(),
                            results.b(),
                            results.c(),
                            results.h(),
                            results.d(),
                            results.e(),
                            results.f(),
                            results.g());
                    if (loginPresenter != null && loginFlag) {
                        loginPresenter.onLoginSuccess(Constants.USER_XIAOMI, result);
                    }
                    if (bindPresenter != null && bindFlag) {
                        bindPresenter.onBindSuccess(Constants.USER_XIAOMI, result);
                    }
                } else {
                    // Failure covers a caught exception and a non-null result that was not an
                    // XiaomiOAuthResults.
                    if (loginPresenter != null && loginFlag) {
                        loginPresenter.onLoginFailed(Constants.USER_XIAOMI, "登录失败");
                    }
                    if (bindPresenter != null && bindFlag) {
                        bindPresenter.onBindFailed(Constants.USER_XIAOMI, "绑定失败");
                    }
                }
            }
        });

    }


    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings("unchecked")
    private <V> void waitAndCallbackResult(final XiaomiOAuthFuture<V> future) {
        waitResultTask = new AsyncTask<Void, Void, V>() {
            // Holds the exception caught in fetchResult so that onPostExecute can report it.
            Exception exception;

            @Override
            protected void onPreExecute() {
                Log.d("MiGameSDK", "waiting for Future result");
            }

            @Override
            protected V doInBackground(Void... voids) {
                return fetchResult();
            }

            @Override
            protected void onPostExecute(V result) {
                // A non-null result reaches showResult, but it is kept only if it is an
                // XiaomiOAuthResults. An earlier call's result is dropped first, so a failure
                // is not reported with it.
                results = null;
                if (result != null) {
                    if (result instanceof XiaomiOAuthResults) {
                        results = (XiaomiOAuthResults) result;
                    }
                    showResult(result.toString());
                } else if (exception != null) {
                    showResult(exception.toString());
                } else {
                    // The future returned null without throwing, so no presenter is called and the
                    // caller gets no callback.
                    Log.d("MiGameSDK", "done and ... get no result");
                }
            }

            protected V fetchResult() {
                Log.d("MiGameSDK", "waiting for Future result getting...");
                try {
                    // This runs on the worker thread. The three caught types become a failure
                    // report; any other exception propagates out of doInBackground.
                    return future.a();
                } catch (OperationCanceledException e) {
                    exception = e;
                } catch (IOException e) {
                    exception = e;
                } catch (XMAuthericationException e) {
                    exception = e;
                }
                return null;
            }
        }.executeOnExecutor(mExecutor);
    }
}
