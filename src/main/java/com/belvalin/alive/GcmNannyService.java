package com.belvalin.alive;

import com.belvalin.support.DebugLog;

public class GcmNannyService extends BaseAliveService {

    @Override
    public void onCreate() {
        super.onCreate();

        // From the 11th count on, only the log is skipped; super.onCreate has already run.
        if (sCreateTime > 10) {
            return;
        }

        DebugLog.logError("", "### GcmNannyService creates ");
    }
}
