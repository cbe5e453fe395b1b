/*
 * A BaseDownloadTask that carries a url and a path and does nothing else: no download ever starts,
 * no listener, tag or header is kept, and every counter reads zero.
 */
package com.milavia.video.mvp.detail.util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * Only the url and the path hold state. Every other method returns null, zero or false.
 */
public class DownloadTaskStub implements BaseDownloadTask {
    /**
     * Set only by the constructor; nothing else changes it.
     */
    private String url;
    /**
     * Changed only by the one-argument setPath.
     */
    private String path = "";

    @Override
    public BaseDownloadTask setCallbackProgressTimes(int i) {
        // Returns null rather than this, so a chain such as
        // setCallbackProgressTimes(1).setListener(l) throws NullPointerException at the second
        // call.
        return null;
    }

    @Override
    public BaseDownloadTask setListener(FileDownloadListener listener) {
        // The listener is dropped, so getListener still returns null afterwards and no callback
        // ever fires.
        return null;
    }

    /**
     * Stores the given path and returns this, so calls can be chained.
     */
    @Override
    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public int start() {
        // No download begins, and isRunning stays false after this call.
        return 0;
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public int getId() {
        // getId and getDownloadId both return 0 for every instance, so ids cannot tell two of
        // these tasks apart.
        return 0;
    }

    @Override
    public int getCallbackProgressTimes() {
        return 0;
    }

    @Override
    public int getCallbackProgressMinInterval() {
        return 0;
    }

    @Override
    public boolean isPathAsDirectory() {
        // Stays false even after setPath(path, true), because that overload stores nothing.
        return false;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getTargetFilePath() {
        // Stays null after setPath; only getPath shows the stored path.
        return null;
    }

    @Override
    public FileDownloadListener getListener() {
        return null;
    }

    @Override
    public int getSoFarBytes() {
        // Because getTotalBytes is also 0, integer math such as getSoFarBytes() * 100 /
        // getTotalBytes() throws ArithmeticException.
        return 0;
    }

    @Override
    public long getLargeFileSoFarBytes() {
        return 0;
    }

    @Override
    public int getTotalBytes() {
        return 0;
    }

    @Override
    public long getLargeFileTotalBytes() {
        return 0;
    }

    @Override
    public byte getStatus() {
        // The status is 0 no matter which calls came before.
        return 0;
    }

    @Override
    public boolean isForceReDownload() {
        return false;
    }

    @Override
    public Throwable getEx() {
        return null;
    }

    @Override
    public Object getTag() {
        // A tag passed to setTag is not kept, so this returns null.
        return null;
    }

    @Override
    public int getAutoRetryTimes() {
        return 0;
    }

    @Override
    public int getRetryingTimes() {
        return 0;
    }

    @Override
    public boolean isSyncCallback() {
        return false;
    }

    @Override
    public boolean isLargeFile() {
        return false;
    }

    @Override
    public boolean isWifiRequired() {
        return false;
    }

    public DownloadTaskStub(String url) {
        this.url = url;
    }

    /**
     * Returns the url given to the constructor.
     */
    @Override
    public String getUrl() {
        return this.url;
    }

    /**
     * Returns the last path set, or "" if none was set.
     */
    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public BaseDownloadTask.InQueueTask asInQueueTask() {
        // Returns null rather than a queue view, so a call chained on the result throws
        // NullPointerException.
        return null;
    }

    @Override
    public BaseDownloadTask setMinIntervalUpdateSpeed(int minIntervalUpdateSpeed) {
        return null;
    }

    @Override
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        // Unlike setPath(String), this overload ignores both arguments: getPath keeps its old
        // value and isPathAsDirectory stays false.
        return null;
    }

    @Override
    public BaseDownloadTask setCallbackProgressMinInterval(int minIntervalMillis) {
        return null;
    }

    @Override
    public BaseDownloadTask setCallbackProgressIgnored() {
        return null;
    }

    @Override
    public BaseDownloadTask setTag(Object tag) {
        return null;
    }

    @Override
    public BaseDownloadTask setTag(int key, Object tag) {
        return null;
    }

    @Override
    public BaseDownloadTask setForceReDownload(boolean isForceReDownload) {
        return null;
    }

    @Override
    public BaseDownloadTask setFinishListener(BaseDownloadTask.FinishListener finishListener) {
        return null;
    }

    @Override
    public BaseDownloadTask addFinishListener(BaseDownloadTask.FinishListener finishListener) {
        return null;
    }

    @Override
    public boolean removeFinishListener(BaseDownloadTask.FinishListener finishListener) {
        // Nothing was ever added, so removal reports false.
        return false;
    }

    @Override
    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        return null;
    }

    @Override
    public BaseDownloadTask addHeader(String name, String value) {
        // The header is discarded and null is returned.
        return null;
    }

    @Override
    public BaseDownloadTask addHeader(String line) {
        return null;
    }

    @Override
    public BaseDownloadTask removeAllHeaders(String name) {
        return null;
    }

    @Override
    public BaseDownloadTask setSyncCallback(boolean syncCallback) {
        return null;
    }

    @Override
    public BaseDownloadTask setWifiRequired(boolean isWifiRequired) {
        return null;
    }

    @Override
    public int ready() {
        // Returns 0 and registers nothing.
        return 0;
    }

    @Override
    public boolean reuse() {
        // Returns false, so the task cannot be run again.
        return false;
    }

    @Override
    public boolean isUsing() {
        return false;
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public boolean cancel() {
        // Returns false; there is no running work to stop.
        return false;
    }

    @Override
    public int getDownloadId() {
        return 0;
    }

    @Override
    public int getSmallFileSoFarBytes() {
        return 0;
    }

    @Override
    public int getSmallFileTotalBytes() {
        return 0;
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public Throwable getErrorCause() {
        return null;
    }

    @Override
    public boolean isReusedOldFile() {
        return false;
    }

    @Override
    public Object getTag(int key) {
        return null;
    }

    @Override
    public boolean isContinue() {
        return false;
    }

    @Override
    public boolean isResuming() {
        return false;
    }

    @Override
    public String getEtag() {
        // No ETag is known, so this returns null.
        return null;
    }
}
