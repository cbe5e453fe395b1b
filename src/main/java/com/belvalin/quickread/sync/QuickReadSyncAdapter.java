package com.belvalin.quickread.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvalin.quickread.QuickReadManager;
import com.belvalin.support.DebugLog;

class QuickReadSyncAdapter extends AbstractThreadedSyncAdapter {

    public QuickReadSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // A sync run only starts the quick-read service; the account, extras and provider are only
        // logged or ignored.
        QuickReadManager.getInstance().startService();
        DebugLog.logError("SyncAdapter", "sync: " + account);
    }
}
