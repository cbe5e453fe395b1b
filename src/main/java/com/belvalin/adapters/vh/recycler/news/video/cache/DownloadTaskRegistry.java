/*
 * Keeps one shared, URL-keyed table of FileDownloader tasks, so a download started from one list
 * row can be found again when a row is rebound or cancelled. Callers register a task after
 * starting it. They look it up to reattach listeners and read progress. On completion or cancel
 * they remove it, and removal also pauses the task.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskRegistry {
    private volatile static DownloadTaskRegistry instance;
    /**
     * Keyed by the item URL. A second putTask for the same URL replaces the earlier task without
     * pausing it.
     */
    private Map<String, BaseDownloadTask> tasks = new HashMap<>();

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

    public BaseDownloadTask getTask(String url) {
        return tasks.get(url);
    }

    public void putTask(String url, BaseDownloadTask baseDownloadTask) {
        tasks.put(url, baseDownloadTask);
    }

    /**
     * Calls pause() on the task before dropping the entry. An unknown URL removes nothing.
     */
    public void removeTask(String url) {
        BaseDownloadTask task = getTask(url);
        if (task != null) {
            task.pause();
        }
        tasks.remove(url);
    }

    public boolean hasTask(String url) {
        // A URL mapped to null counts as absent, the same as an unknown URL.
        return getTask(url) != null;
    }

    /**
     * Both counters return 0 for an unknown URL. The long from FileDownloader is narrowed to int.
     */
    public int getTotalBytes(String url) {
        BaseDownloadTask baseDownloadTask = getTask(url);
        return baseDownloadTask != null ? (int) FileDownloader.getImpl().getTotal(baseDownloadTask.getId()) : 0;
    }

    public int getDownloadedBytes(String url) {
        BaseDownloadTask baseDownloadTask = getTask(url);
        return baseDownloadTask != null ? (int) FileDownloader.getImpl().getSoFar(baseDownloadTask.getId()) : 0;
    }

}
