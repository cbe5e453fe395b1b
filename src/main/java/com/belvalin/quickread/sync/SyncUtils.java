package com.belvalin.quickread.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.belvalin.R;
import com.belvalin.support.DebugLog;

public class SyncUtils {

    /**
     * Adds the account only when none of this type exists, so repeated calls do not create
     * duplicates; failures are only printed.
     */
    public static void ensureAccount(Context context) {
        String type = context.getString(R.string.account_type);

        try {
            AccountManager mgr = AccountManager.get(context);
            Account[] accounts = mgr.getAccountsByType(type);
            if (accounts.length <= 0) {
                addAccount(context, context.getString(R.string.app_name), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addAccount(Context context, String name, String type) {
        String authority = context.getString(R.string.content_authority);
        try {
            Account account = new Account(name, type);

            AccountManager mgr = AccountManager.get(context);
            mgr.addAccountExplicitly(account, null, null);

            // The account must be syncable and set to sync automatically before the periodic sync
            // below has any effect.
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);

            // The period for addPeriodicSync is in seconds.
            ContentResolver.addPeriodicSync(account, authority, new Bundle(), 10);
            DebugLog.logError("SyncUtils", "account: " + account);
        } catch (Exception e) {

        }
    }
}
