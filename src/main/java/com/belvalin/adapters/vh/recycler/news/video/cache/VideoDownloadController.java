/*
 * Drives the save-video control of one list row. It shows the start button, progress or nothing in
 * the loading view, and starts or resumes a FileDownloader task that writes into the proxy cache
 * file for the video. On completion it records the URL, saves the file to the gallery, and either
 * asks the row to play or hands the item to a share callback. setViews and setUrl must run before
 * bind, because bind and refreshState read the loading view and URL. bind fixes the item, the view
 * tag and the target path that startDownload relies on.
 */
package com.belvalin.adapters.vh.recycler.news.video.cache;

import android.content.Context;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.brivotec.utils.ToastUtils;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.statistics.Analytics;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache.news.DownloadedVideoDao;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.R;
import com.belvalin.support.MediaGallery;
import com.belvalin.support.PermissionChecker;
import com.belvalin.widgets.VideoLoadingView;
import com.simple.database.dao.async.AsyncDao;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoDownloadController {

    /**
     * url is the source the task fetches, while the registry and DAO are keyed by newsItem.url.
     * filePath stays empty until refreshState resolves the proxy cache file.
     */
    private String url = "";
    private String filePath = "";
    private NewsItem newsItem;

    private VideoLoadingView loadingView;
    private NewsActionBar actionBar;
    private VideoViewHolder callback;
    private int position;
    private ShareCallback shareCallback;

    /**
     * Stores the URLs of finished downloads.
     */
    private AsyncDao<String> dao = AsyncDao.create(DownloadedVideoDao.class);
    private DownloadProgressListener downloadListener;

    private void downloadFromLoadingArea() {
        Analytics.logEvent("on_video", newsItem.getSource());

        startDownload("loading_area");
    }

    /**
     * Without storage permission the rationale is shown on MainActivity's instance. The download
     * starts only if the user grants it; otherwise a toast explains the refusal.
     */
    private void requestDownload(Context context) {
        boolean lackStoragePermission = PermissionChecker.lacksStoragePermission(context);
        if (lackStoragePermission) {
            PermissionRequest.forSdcard().showRationale(MainActivity.getInstance(), new PermissionCallback2() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        downloadFromLoadingArea();
                    } else {
                        ToastUtils.show(context, R.string.permission_sdcard_tips);
                    }
                }
            });
        } else {
            downloadFromLoadingArea();
        }
    }

    /**
     * Runs only after the listener has matched the view's tag to its item. Hiding, recording and
     * marking the item as downloaded come first, then the play or share step, then the registry
     * removal and the gallery copy. Any action value other than play or share skips only the
     * middle step.
     */
    private void dispatchAction(NewsItem newsItem, int position, int action){
        loadingView.hideDownload();
        dao.insert(this.newsItem.url);
        this.newsItem.setVideoDownloaded(true);

        switch (action){
            case DownloadProgressListener.ACTION_PLAY:
                if (callback != null) {
                    VideoActionEvent event = VideoActionEvent.create(callback, position);
                    event.type = 256;
                    de.greenrobot.event.EventBus.getDefault().post(event);
                }
                break;
            case DownloadProgressListener.ACTION_SHARE:
                if(shareCallback != null){
                    shareCallback.onShare(newsItem, position);
                }
                break;
        }

        DownloadTaskRegistry.getInstance().removeTask(this.newsItem.url);
        MediaGallery.saveVideoToGallery(BelvaLinApp.getInstance(), filePath);
        if (actionBar != null) {
            actionBar.refresh();
        }
    }

    private FileDownloadListener createDownloadListener(NewsItem newsItem, int position) {
        // Kept so setShareCallback can switch the newest listener to sharing. Each call replaces
        // the previous reference.
        downloadListener = new DownloadProgressListener(this, newsItem, position);
        return downloadListener;
    }

    public VideoDownloadController setCallback(VideoViewHolder callback) {
        this.callback = callback;
        return this;
    }

    public VideoDownloadController setViews(VideoLoadingView loadingView, NewsActionBar actionBar) {
        this.loadingView = loadingView;
        this.actionBar = actionBar;

        return this;
    }

    public VideoDownloadController setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * More than a setter: it logs the share, starts or resumes the download and switches the
     * current listener's action, so newsItem must already be bound. When a task already exists,
     * startDownload creates no listener, and the switch applies to the one refreshState attached,
     * if any.
     */
    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;

        Analytics.logEvent("for_share", newsItem.getSource());
        startDownload("share_area");
        if(downloadListener != null){
            downloadListener.setAction(DownloadProgressListener.ACTION_SHARE);
        }
    }

    public void bind(NewsItem newsItem, final int position) {
        this.newsItem = newsItem;
        this.position = position;

        // The listener callbacks compare this tag by identity to tell whether the view still shows
        // this item.
        loadingView.setTag(this.newsItem);

        loadingView.getDownloadStartBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDownload(v.getContext());
            }
        });

        loadingView.getDownCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeTask pauses the task before dropping the entry, so a later start creates a
                // fresh task for the same path.
                DownloadTaskRegistry.getInstance().removeTask(VideoDownloadController.this.newsItem.url);
                loadingView.showDownloadStart();
            }
        });

        refreshState();
    }

    private void refreshState() {
        // A retryCount of exactly 140082 skips the cache lookup and hides the download area. A url
        // that is already a local path does the same.
        boolean broken = newsItem.retryCount == 140082;
        if (!broken && !VideoPreloader.isLocalPath(this.url)) {
            // The task downloads into this cache file, so once the file exists the video counts as
            // saved and the control is hidden.
            File downloadFile = VideoPreloader.getProxyCache().getCacheFile(this.url);
            this.filePath = downloadFile.getAbsolutePath();

            if (!downloadFile.exists()) {
                if (DownloadTaskRegistry.getInstance().hasTask(this.newsItem.url)) {

                    // Reattaches the running task to this controller, replacing any listener tied
                    // to a row that no longer shows the item. It then seeds the progress bar from
                    // FileDownloader's total and downloaded counts.
                    DownloadTaskRegistry.getInstance().getTask(this.newsItem.url).setListener(createDownloadListener(this.newsItem, position));
                    loadingView.startDownloadProgress();
                    loadingView.getDownProgress().setMax(DownloadTaskRegistry.getInstance().getTotalBytes(this.newsItem.url));
                    loadingView.getDownProgress().setProgress(DownloadTaskRegistry.getInstance().getDownloadedBytes(this.newsItem.url));
                } else {
                    loadingView.showDownloadStart();
                }

                return;
            }
        }

        loadingView.hideDownload();
    }

    public void startDownload(String area) {
        // An existing task means the download is already running. Only the progress view and a tip
        // are shown; there is no new task, no player preparation and no server record.
        if (DownloadTaskRegistry.getInstance().hasTask(newsItem.url)) {
            loadingView.startDownloadProgress();
            loadingView.showDownloadingTip();
        } else {
            // FileDownloader is asked for 100 progress callbacks over the whole download. The task
            // is registered under newsItem.url only after it has started.
            final BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(filePath).setCallbackProgressTimes(100).setListener(createDownloadListener(newsItem, position));
            task.start();
            DownloadTaskRegistry.getInstance().putTask(newsItem.url, task);

            loadingView.startDownloadProgress();

            if (callback != null) {
                callback.preparePlayer();
            }
            // The area string, loading_area or share_area, is sent with the read record, so the
            // download is attributed to the control that triggered it.
            NewsReadRecord record = NewsReadRecord.fromNewsItem(newsItem);
            record.extras.putString("area", area);
            new ArticleActionApi().recordVideoDownload(record, null);
        }
    }

    public interface ShareCallback{
        void onShare(NewsItem newsItem, int position);
    }

    /**
     * Holds the controller weakly so a pending download doesn't keep it alive. Progress callbacks
     * return early once it is gone or rebound; completion then still records and saves the video.
     */
    static class DownloadProgressListener extends FileDownloadSampleListener {

        public static final int ACTION_PLAY = 1;
        public static final int ACTION_SHARE = 2;
        /**
         * Defaults to play; setShareCallback switches it to share.
         */
        int action = ACTION_PLAY;

        private final WeakReference<VideoDownloadController> ownerRef;
        private NewsItem item;
        private int position;

        private DownloadProgressListener(VideoDownloadController owner, NewsItem item, int pos) {
            this.ownerRef = new WeakReference<>(owner);
            this.item = item;
            this.position = pos;
        }

        public void setAction(int action){
            this.action = action;
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            VideoDownloadController controller = ownerRef.get();
            // When the controller is gone or the view shows another item, only the record, flag,
            // registry and gallery steps run, using the task's own target path. No play or share
            // step follows, and the view is left untouched.
            if (controller == null || controller.loadingView.getTag() != this.item) {
                AsyncDao.create(DownloadedVideoDao.class).insert(this.item.url);
                this.item.setVideoDownloaded(true);
                DownloadTaskRegistry.getInstance().removeTask(this.item.url);
                MediaGallery.saveVideoToGallery(BelvaLinApp.getInstance(), task.getTargetFilePath());
                return;
            }

            controller.dispatchAction(this.item, this.position, getAction());
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            VideoDownloadController controller = ownerRef.get();
            if (controller == null) return;

            // Skips updates for a recycled view that now shows a different item.
            if (controller.loadingView.getTag() != this.item) return;

            controller.loadingView.getDownProgress().setMax(totalBytes);
            controller.loadingView.getDownProgress().setProgress(soFarBytes);
        }

        public int getAction() {
            return action;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            VideoDownloadController controller = ownerRef.get();
            if (controller == null) return;

            if (controller.loadingView.getTag() != this.item) return;

            // Switches the view to progress mode before the first progress callback arrives.
            controller.loadingView.startDownloadProgress();
            controller.loadingView.getDownProgress().setMax(totalBytes);
            controller.loadingView.getDownProgress().setProgress(soFarBytes);
        }
    }
}
