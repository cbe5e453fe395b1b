/*
 * Backs the settings screen: it measures and clears the app's caches on background AsyncTasks,
 * shows the clear-cache confirmation and share dialogs, and watches taps on a view to open a
 * hidden dialog. Both tasks are static and keep only weak references, and their main-thread
 * completion methods report a megabyte figure to the view's showCacheSize. The tap watcher shares
 * tapCount, firstTapTime and lastTapTime with a delayed reset posted on the tapped view.
 */
package com.belvalin.mvp.ui.setting.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.brivotec.utils.io.FileUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.LoadingDialog;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.setting.view.SettingView;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.videolibrary.cache.VideoCacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class SettingPresenter extends BasePresenter<SettingView> {

    /**
     * Set on the first tap of a series and compared with lastTapTime to limit the series to 15
     * seconds.
     */
    private long firstTapTime = 0;
    private long lastTapTime = 0;
    private int tapCount = 0;
    private Runnable tapResetRunnable;

    /**
     * Any earlier pending reset is removed first, so only one reset is queued; 17 seconds after
     * the first tap the count returns to 0, even if the dialog never opened.
     */
    private void resetTapCountLater(final View scoreView) {
        scoreView.removeCallbacks(tapResetRunnable);
        tapResetRunnable = new Runnable() {
            @Override
            public void run() {
                tapCount = 0;
            }
        };
        scoreView.postDelayed(tapResetRunnable, 17 * 1000);
    }

    private void showDebugDialog() {
        // Dismissing the dialog also sets the tap count to zero, and touching outside the dialog
        // does not close it.
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                tapCount = 0;
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private boolean isWithinTapWindow() {
        return lastTapTime - firstTapTime <= 15 * 1000;
    }

    /**
     * Follows the app's dark-mode setting so that the confirmation dialog matches the current
     * theme.
     */
    private int getDialogTheme() {
        if (AppSettings.getInstance().isDarkMode()) {
            return AlertDialog.THEME_HOLO_DARK;
        } else {
            return AlertDialog.THEME_HOLO_LIGHT;
        }
    }

    public void calculateCacheMB() {

        // onPostExecute runs on the main thread; the view is checked because the screen may have
        // been detached while the size was computed.
        CacheSizeTask cacheSizeTask = new CacheSizeTask(getContext()) {
            @Override
            protected void onPostExecute(Float cacheSize) {
                onCacheSizeComputed(cacheSize);
            }

            protected void onCacheSizeComputed(Float cacheSize) {
                if (getView() != null) {
                    getView().showCacheSize(cacheSize);
                }
            }
        };

        cacheSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    // Opens the hidden dialog once the view has been tapped often enough within the time window.
    public void installTapWatcher(final View tapView) {

        tapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tapCount == 0) {
                    firstTapTime = System.currentTimeMillis();
                    resetTapCountLater(tapView);
                }

                // Five taps are needed when the static enabled flag is false, otherwise one.
                // Example with five: taps at 0, 2, 4, 6 and 8 s reach the threshold with a span of
                // 8,000 ms, which is within 15,000, so the dialog opens. If the fifth tap comes at
                // 16 s, the span is too long, the count moves past 5 and no dialog opens until the
                // 17-second reset clears it.
                int threshold = 1;
                if (!BelvaLinSdk.enabled) {
                    threshold = 5;
                }
                lastTapTime = System.currentTimeMillis();

                tapCount++;
                if (tapCount == threshold) {
                    if (isWithinTapWindow()) {
                        showDebugDialog();
                        tapCount = 0;
                    }
                }
            }
        });
    }

    public void shareThisApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_TITLE, "FeedApp");
        i.putExtra(Intent.EXTRA_SUBJECT, "FeedApp");
        i.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.share_app_tips) + " http://www.app-site.example/app");

        SystemShareDialog shareDialog = new SystemShareDialog(getContext());
        shareDialog.setShareIntent(i);
        shareDialog.show();
    }

    public void showClearCacheConfirmDialog() {
        new AlertDialog.Builder(getContext(), getDialogTheme())
                .setMessage(R.string.clear_cache_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the pool executor so file deletion stays off the main thread;
                        // the task receives the context and the view, not the presenter.
                        new ClearCacheTask(getContext(), getView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .show();
    }

    /**
     * Weak references let the activity be collected while the task runs; a collected context skips
     * all deletion, and a collected view skips the update.
     */
    static class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        WeakReference<Context> contextRef;
        WeakReference<SettingView> presenterRef;

        public ClearCacheTask(Context context, SettingView presenter) {
            this.contextRef = new WeakReference<>(context);
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return clearCaches(params);
        }

        protected Void clearCaches(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            // Deletes, in order, the app cache directory, the image loader's disk cache, the video
            // cache, the volley folder under the cache directory and the media folder under the
            // image loader's storage cache directory.
            FileUtils.deleteRecursively(context.getCacheDir());
            ImageLoader.getInstance().getDiskCache().clear();
            FileUtils.deleteRecursively(VideoCacheManager.getInstance(context.getApplicationContext()).getCacheDir());
            FileUtils.deleteRecursively(new File(context.getCacheDir(), "volley"));
            FileUtils.deleteRecursively(new File(StorageUtils.getCacheDirectory(context), "media"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCacheCleared(aVoid);
        }

        protected void onCacheCleared(Void aVoid) {
            if (presenterRef.get() != null) {
                // Shows 0 directly instead of measuring again; the next resume recomputes the real
                // size.
                presenterRef.get().showCacheSize(0f);
            }
        }
    }


    static class CacheSizeTask extends AsyncTask<Void, Void, Float> {

        WeakReference<Context> contextRef;

        public CacheSizeTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Float doInBackground(Void... params) {
            return computeCacheSize(params);
        }

        /**
         * Returns 0 if the context was collected; otherwise it adds the sizes of the cache
         * directory, the image disk cache, the volley folder and the video cache, then converts
         * bytes to megabytes, so 5,242,880 bytes gives 5.0.
         */
        protected Float computeCacheSize(Void... params) {
            long fileSize = 0;
            Context context = contextRef.get();
            if (context == null) {
                return 0f;
            }
            File imageCacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
            fileSize += FileUtils.getFolderSize(context.getCacheDir());
            fileSize += FileUtils.getFolderSize(imageCacheDir);
            fileSize += getVolleyCacheSize(context);
            fileSize += FileUtils.getFolderSize(VideoCacheManager.getInstance(context.getApplicationContext()).getCacheDir());
            DebugLog.logError("", "#### cache size : "+fileSize);
            float cacheSize = (float) (fileSize / 1024.0D / 1024.0D);
            try {
                // Locale.US formats with a dot, so rounding to two places works in any device
                // locale: 3.14159 becomes "3.14" and parses back as 3.14. A parse failure keeps
                // the unrounded value.
                String cs = String.format(Locale.US, "%.2f", cacheSize);
                if (cs.contains(",")) {
                    cs.replace(",", ".");
                }
                cacheSize = Float.valueOf(cs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cacheSize;
        }

        private long getVolleyCacheSize(Context context) {
            File directory = new File(context.getCacheDir(), "volley");
            return FileUtils.getFolderSize(directory);
        }
    }

}
