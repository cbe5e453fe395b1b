package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.quickread.QuickReadManager;
import com.belvalin.support.DebugLog;

public class QRDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logError("QRDeleteReceiver", "delete quick_read");
        // Any broadcast here restarts the quick-read service; the intent is never read.
        QuickReadManager.getInstance().restartService();
    }
}
