/*
 * Stand-in for the Xiaomi account OAuth SDK's pending result: a() blocks until it is ready.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {
    V a() throws OperationCanceledException, IOException, XMAuthericationException;
}
