package com.belvalin.adapters.vh.recycler.news.video.cache;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.r;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by the news item URL, not the download URL, so each item has at most one task across view
 * holders.
 */
public class DownloadTaskRegistry {
    private volatile static DownloadTaskRegistry instance;
    private Map<String, a_2> tasks = new HashMap<>();

    public synchronized static DownloadTaskRegistry getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskRegistry.class) {
                if (instance == null) {
                    instance = new DownloadTaskRegistry();
                }
            }
        }
        return instance;
    }

    public a_2 getTask(String url) {
        return tasks.get(url);
    }

    public void putTask(String url, a_2 baseDownloadTask) {
        tasks.put(url, baseDownloadTask);
    }

    /**
     * Calls d() on the task before dropping the entry. An unknown URL removes nothing.
     */
    public void removeTask(String url) {
        a_2 task = getTask(url);
        if (task != null) {
            task.d();
        }
        tasks.remove(url);
    }

    public boolean hasTask(String url) {
        return getTask(url) != null;
    }

    /**
     * Both counters return 0 for an unknown URL. The long from r is narrowed to int.
     */
    public int getTotalBytes(String url) {
        a_2 baseDownloadTask = getTask(url);
        return baseDownloadTask != null ? (int) r.a().c(baseDownloadTask.e()) : 0;
    }

    public int getDownloadedBytes(String url) {
        a_2 baseDownloadTask = getTask(url);
        return baseDownloadTask != null ? (int) r.a().b(baseDownloadTask.e()) : 0;
    }

}
