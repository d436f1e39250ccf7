/*
 * Stand-in for the TalkingData game analytics account: the current account and its level are kept
 * in memory and recorded in the log under the tag "TalkingDataGA".
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TDGAAccount {
    private static TDGAAccount sAccount;
    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        sAccount = new TDGAAccount(accountId);
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return sAccount;
    }

    /**
     * Null until setAccount has run.
     */
    public static TDGAAccount getTDGAccount(Context context) {
        return sAccount;
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "setLevel " + accountId + " " + level);
    }
}
