/*
 * Tracks GIF files written to disk and deletes old ones. recordGif stores each file's absolute
 * path as a TimedText row. clearExpiredGifs queries rows older than a cutoff on a new thread and
 * deletes the files that still exist.
 */
package com.belvalin.utils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.TimedText;
import com.belvalin.storage.GifCacheDao;
import com.belvalin.support.DebugLog;
import com.simple.database.dao.async.AsyncDao;

import java.io.File;
import java.util.List;

public class GifCacheCleaner {

    private AsyncDao<TimedText> cacheTable = AsyncDao.create(GifCacheDao.class);

    public void clearExpiredGifs() {
        new Thread() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The cutoff is one day (86,400,000 ms) before now; with BelvaLinSdk.enabled it
                // shrinks to 3 seconds, so almost every recorded GIF qualifies.
                long before = currentTime - 86400000;
                if (BelvaLinSdk.enabled) {
                    before = System.currentTimeMillis() - 3000;
                }

                List<TimedText> caches = ((GifCacheDao) cacheTable.getDao()).findExpired(before);
                for (TimedText cache : caches) {
                    File gifFile = new File(cache.text);
                    if (gifFile.exists()) {
                        DebugLog.logError("", "### clear gif cache : " + gifFile.getAbsolutePath());
                        gifFile.delete();
                    }
                }
            }
        }.start();
    }

    public void recordGif(File gifFile) {
        cacheTable.insert(new TimedText(gifFile.getAbsolutePath()));
    }
}
