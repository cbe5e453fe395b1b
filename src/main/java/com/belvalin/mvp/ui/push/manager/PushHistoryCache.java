/*
 * Remembers push ids already seen so that repeats can be detected, keeping them in a static
 * synchronized in-memory list. restoreCache fills the list lazily, either from a legacy file read
 * on a background thread or from the DAO's trimOldPushedIds result. isDuplicate triggers that
 * restore when the list is empty, then checks and records the id under the list's lock.
 */
package com.belvalin.mvp.ui.push.manager;

import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.io.IoUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.storage.PushedNewsCacheDao;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.database.callback.ResultCallback2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PushHistoryCache {
    /**
     * Written from several threads (the loader thread, DAO callbacks and callers of isDuplicate),
     * and the synchronized wrapper guards each single call.
     */
    private static volatile List<String> cachedIds = Collections.synchronizedList(new LinkedList<String>());
    private static PushedNewsCacheDao historyDao;

    public static void restoreCache() {
        // The legacy file takes precedence: when it exists, its ids load on a new thread and the
        // database branch is skipped.
        if (new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "push_news_cache").exists()) {
            new CacheLoader().start();
        } else if (CollectionUtils.isEmpty(cachedIds)) {
            // Runs only while the list is empty, and the ids reported by trimOldPushedIds are
            // appended when its callback fires.
            getHistoryDao().trimOldPushedIds(new ResultCallback2<List<String>>() {
                @Override
                public void onResult(List<String> ids) {
                    cachedIds.addAll(ids);
                }
            });
        }
    }

    /**
     * Always returns false while BelvaLinSdk.enabled is set, and then records nothing. Otherwise
     * the first sighting of an id returns false and records it; later sightings return true.
     */
    public static boolean isDuplicate(String id) {
        if(BelvaLinSdk.enabled) {
            return false;
        }
        if (CollectionUtils.isEmpty(cachedIds)) {
            // The restore may finish later on another thread, so this check can run before the
            // restored ids are present.
            restoreCache();
        }
        return containsOrAdd(id);
    }

    private static boolean containsOrAdd(String id) {
        // Locking the list makes the contains-then-add pair atomic, so two callers with the same
        // new id can't both see it as new.
        synchronized (cachedIds) {
            boolean result = cachedIds.contains(id);
            if (!result) {
                cachedIds.add(id);
                // A newly seen id is also passed to the DAO's removePushedId.
                getHistoryDao().removePushedId(id);
            }
            return result;
        }
    }




    private static PushedNewsCacheDao getHistoryDao() {
        if (historyDao == null) {
            historyDao = new PushedNewsCacheDao();
        }
        return historyDao;
    }

    // Moves the ids from the legacy cache file into the database, then deletes the file.
    private static final class CacheLoader extends Thread {
        @Override
        public void run() {
            String content = readCacheFile();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // The file holds ids joined by '-'; the fixed-size list from Arrays.asList is only
            // copied and passed on, never resized.
            List<String> ids = Arrays.asList(content.split("-"));
            cachedIds.addAll(ids);
            getHistoryDao().removePushedIds(ids);
        }

        private static String readCacheFile() {
            String content = "";
            File file = null;
            FileReader fileReader = null;
            BufferedReader br = null;
            try {
                String filePath = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "push_news_cache";
                file = new File(filePath);
                if (file.exists()) {
                    fileReader = new FileReader(file);
                    br = new BufferedReader(fileReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    char[] buff = new char[3000];
                    // This is a single read of at most 3000 chars, and anything beyond that is not
                    // read.
                    int n = fileReader.read(buff, 0, buff.length);
                    if (n > 0) {
                        content = stringBuilder.append(buff, 0, n).toString();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered reader also closes the FileReader it wraps, and the file is
                // deleted whether or not the read succeeded, so its contents are processed at most
                // once.
                IoUtils.closeQuietly(br);
                if (file != null) {
                    file.delete();
                }
            }
            return content;
        }
    }
}
