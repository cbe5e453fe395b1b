/*
 * Pages through a news item's images, choosing per page between a zoomable PhotoView layout and a
 * GIF layout according to isLoadFailed, which returns the item's isGif(). Each new page is
 * inflated, attached and passed to loadImage, which either displays the still image or shows the
 * GIF's cover while a LoadImageTask fetches the GIF file and plays it. Completed still or cover
 * loads are flagged in loadedStates, which isItemReady reads. onItemChanged saves a page's image:
 * if a GIF download for that URL is still running the save waits for it, otherwise a SaveImageTask
 * starts at once.
 */
package com.belvalin.adapters.imagebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.image.ImageSizes;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.decoder.GifImageView;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.simple.imagebrowser.adapter.ImagePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.videolibrary.task.FileDownloadTask;
import com.videolibrary.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;

public class ImageBrowserAdapter extends ImagePagerAdapter {
    private OnViewTapListener tapListener2;
    /**
     * Positions index into this list; it is filled by setItems and is never null after
     * construction, which getCount relies on.
     */
    private List<ImageItem> imageItems;
    private LayoutInflater inflater2;

    /**
     * Every GIF download started for a page. findLoadingTask searches it by URL.
     */
    private List<FileDownloadTask> loadTasks = new ArrayList<>();
    /**
     * Maps a position to true once a displayImage load for it completes; unset positions read as
     * false in isItemReady.
     */
    private SparseBooleanArray loadedStates = new SparseBooleanArray();


    /**
     * Static, so all instances share the bounds set by the latest constructor: screen width minus
     * 30 dp wide and 300 dp high, used only to size GIF views.
     */
    private static int maxImageWidth;
    private static int maxImageHeight;

    public static class ImageHolder extends ImagePagerAdapter.ViewHolder {
        public View rootView2;
        public PhotoView photoView2;
        public GifImageView gifPlayer;
        public ProgressBar progressBar2;

        public ImageHolder(View itemView) {
            super(itemView);
            rootView2 = itemView;
            View imageView = itemView.findViewById(R.id.image_iv);
            gifPlayer = (GifImageView) itemView
                    .findViewById(R.id.detail_gif_player);
            // The view with id image_iv is cast to PhotoView, so the inflated layout must give it
            // that type.
            photoView2 = (PhotoView) imageView;
            progressBar2 = (ProgressBar) itemView
                    .findViewById(R.id.image_progressBar);
        }
    }

    public ImageBrowserAdapter(Context context, NewsItem newsItem) {
        // The superclass gets no data; pages come from imageItems, which every override here reads
        // instead.
        super(context, null);
        setItems(newsItem);
        maxImageWidth = ScreenUtils.getScreenSize(context).x
                - ScreenUtils.dpToPx(context, 30.0f);
        maxImageHeight = ScreenUtils.dpToPx(context, 300.0f);
        inflater2 = LayoutInflater.from(context);
    }

    /**
     * Also forgets the loaded flags, so isItemReady reports false everywhere afterwards; running
     * GIF tasks in loadTasks are left alone.
     */
    public void clearItems() {
        imageItems.clear();
        notifyDataSetChanged();
        loadedStates.clear();
    }


    // 显示图片并开始加载GIF图片。
    private void loadImage(final ImageHolder holder, final int position) {
        // isLoadFailed itself returns false for out-of-range positions, so evaluating it before
        // the range check is harmless.
        final boolean isGif = isLoadFailed(position);
        if (isOutOfRange(position)) {
            return;
        }
        ImageItem image = imageItems.get(position);
        // GIF page: the view is resized, the cover URL (or an empty string without a cover) goes
        // into gifPlayer, and the download task is kept in loadTasks so findLoadingTask can find
        // it; root-view taps are forwarded with 0,0 coordinates since the GIF player gets no
        // PhotoView tap callback.
        if (isGif) {
            resizeView(image, holder.gifPlayer);
            displayImage(holder, image.cover != null ? image.cover.url : "",
                    isGif, position);
            FileDownloadTask task = new LoadImageTask(image.url, this, holder);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            loadTasks.add(task);
            holder.rootView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tapListener2 != null) {
                        tapListener2.onViewTap(holder.rootView2, 0.0f, 0.0f);
                    }
                }
            });
        } else {
            // Still page: the PhotoView reports taps itself through tapListener2.
            displayImage(holder, imageItems.get(position).url, isGif, position);
            holder.photoView2.setOnViewTapListener(tapListener2);
        }

    }

    private void displayImage(final ImageHolder holder, String url, boolean isGif,
                               int position) {
        // The GIF flag chooses which view receives the bitmap and how ImageLoadListener treats the
        // progress bar.
        ImageView imageView = isGif ? holder.gifPlayer : holder.photoView2;
        DisplayImageOptions options = ImageOptions.getLoadingOptions();
        ImageLoader.getInstance().displayImage(url, imageView, options,
                new ImageLoadListener(holder, isGif, position));
    }

    private void resizeView(ImageItem item, ImageView view) {
        // Sets the GIF view's layout size to the pair fitSize returns for the item's size and the
        // shared bounds; the cast requires the view to sit in a RelativeLayout.
        int[] wh = ImageSizes.fitSize(item.width, item.height,
                maxImageWidth, maxImageHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = wh[0];
        lp.height = wh[1];
        view.setLayoutParams(lp);
    }


    /**
     * Inner, not static, so it can flag loadedStates; the holder is held weakly and checked before
     * use.
     */
    class ImageLoadListener implements ImageLoadingListener {
        final WeakReference<ImageHolder> holderRef;
        int position;
        boolean isGif;

        public ImageLoadListener(ImageHolder holder, boolean isGif, int position) {
            holderRef = new WeakReference<>(holder);
            this.isGif = isGif;
            this.position = position;
        }

        /**
         * GIF loads keep the progress bar visible here, because onFileLoaded in LoadImageTask
         * hides it once the GIF file arrives.
         */
        private void hideProgress(boolean isGif, ImageHolder holder) {
            if (!isGif && holderRef.get() != null
                   && holder.progressBar2 != null) {
                holder.progressBar2.setVisibility(View.GONE);
           }
        }

            @Override
        public void onLoadingCancelled(String imageUri, View view) {
            hideProgress(isGif, holderRef.get());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (holderRef.get() == null) return;
            // For a GIF only the cover bitmap is shown here; playback begins later in
            // LoadImageTask.
            if (isGif) {
                if (holderRef.get().gifPlayer != null) holderRef.get().gifPlayer.setImageBitmap(loadedImage);
            } else {
                if (holderRef.get().photoView2 != null) holderRef.get().photoView2.setImageBitmap(loadedImage);
                try {
                    if (holderRef.get().progressBar2 != null)
                        holderRef.get().progressBar2.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A GIF position counts as ready once its cover has loaded, before the GIF file
            // itself.
            loadedStates.put(position, true);
       }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (holderRef.get() == null) return;
            hideProgress(isGif, holderRef.get());
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (holderRef.get() == null) return;
            if (holderRef.get().progressBar2 != null) {
                holderRef.get().progressBar2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false for any position whose image has not completed loading through displayImage.
     */
    @Override
    public boolean isItemReady(int position) {
        return loadedStates.get(position);
    }

    /**
     * Does nothing when getContext() is null; otherwise starts the save on the thread pool with
     * the application context.
     */
    private void downloadImage(String url, int fileType) {
        if (getContext() != null) {
            new SaveImageTask(getContext().getApplicationContext(), url, fileType)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Downloads one GIF file on the thread pool, preferring the image loader's disk-cache file for
     * the URL; the adapter and holder are weak, so a download finishing after either is gone
     * changes nothing.
     */
    private static class LoadImageTask extends FileDownloadTask {
        private final WeakReference<ImageBrowserAdapter> adapterRef;
        private final WeakReference<ImageHolder> holderRef;

        private LoadImageTask(String url, ImageBrowserAdapter adapter, ImageHolder holder) {
            super(holder.rootView2.getContext().getApplicationContext(), url, FileDownloadTask.TYPE_GIF);
            adapterRef = new WeakReference<>(adapter);
            holderRef = new WeakReference<>(holder);
        }

        @Override
        protected File loadFile(Void... params) {
            // Cache hit returns the cached file without a network download; a missing or deleted
            // entry falls back to the superclass download.
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (cacheFile != null && cacheFile.exists()) return cacheFile;
            return super.loadFile(params);
        }

        protected void onFileLoaded(File file) {
            if (holderRef.get() == null || adapterRef.get() == null) return;
            holderRef.get().progressBar2.setVisibility(View.GONE);
            // A save deferred by onItemChanged for this task is started once this download ends.
            // The flag is cleared here, so each deferred save runs once.
            if (pendingSave) {
                pendingSave = false;
                if (!TextUtils.isEmpty(getUrl())) {
                    // 下载下一个待处理的图片。
                    adapterRef.get().downloadImage(getUrl(), FileDownloadTask.TYPE_GIF);
                }
            }
            if (file == null || !file.exists()) return;
            // The whole file is read into memory and handed to gifPlayer; a missing, unreadable or
            // empty file leaves the cover image shown.
            byte[] bytes = FileUtils.readBytes(file);
            if (bytes == null || bytes.length <= 0) {
                return;
            }
            holderRef.get().gifPlayer.setBytes(bytes);
            holderRef.get().gifPlayer.play();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The generic AsyncTask entry points route through loadFile and onFileLoaded, which do
            // the work.
            return loadFile((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFileLoaded((File) result);
        }
    }

    // 查找该位置仍在加载的任务，并标记为加载完成后再保存。
    private FileDownloadTask findLoadingTask(int position) {
        if (isOutOfRange(position)) {
            return null;
        }
        ImageItem item = imageItems.get(position);
        for (int i = 0; i < loadTasks.size(); i++) {
            // The first unfinished task with the same URL is returned and flagged; a task that has
            // FINISHED no longer defers anything, so a new save is started instead.
            if (loadTasks.get(i).getUrl().equals(item.url) && loadTasks.get(i).getStatus() != AsyncTask.Status.FINISHED) {
                loadTasks.get(i).pendingSave = true;
                return loadTasks.get(i);
            }
        }
        return null;
    }

    @Override
    public void onItemChanged(int newPosition, int fileType) {
        // Example: swiping to a GIF page still downloading returns its task flagged pendingSave,
        // and the save starts from onFileLoaded with TYPE_GIF whatever fileType was passed; with
        // no such task the save starts here.
        FileDownloadTask task = findLoadingTask(newPosition);
        // 没有正在加载该图片的任务时，直接下载。
        if (task == null) {
            // This range check repeats isOutOfRange because a null task can also mean an
            // out-of-range position.
            if (imageItems != null && imageItems.size() > 0
                    && newPosition < imageItems.size()) {
                ImageItem item = imageItems.get(newPosition);
                downloadImage(item.url, fileType);
            }
        }
    }


    private boolean isOutOfRange(int position) {
        return imageItems == null || imageItems.size() <= 0
                || position >= imageItems.size();
    }

    @Override
    public Bitmap getPlaceholder(int position) {
        if (isOutOfRange(position)) return null;
        // Unlike the base class this loads synchronously with the loader's default options;
        // out-of-range positions give null.
        return ImageLoader.getInstance().loadImageSync(imageItems.get(position).url);
    }

    public ImageHolder createImageHolder(ViewGroup container,
                                          int position) {
        View view = inflateView(container, position);
        return new ImageHolder(view);
    }

    public void setItems(NewsItem newsItem) {
        // Related images win whenever there is at least one; either list is copied into a new
        // ArrayList.
        imageItems = newsItem.relatedImages.size() > 0 ? new ArrayList<>(newsItem.relatedImages)
                : new ArrayList<>(newsItem.images);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, int position, Object item) {
    }

    @Override
    public void setTapListener(OnViewTapListener listener) {
        this.tapListener2 = listener;
    }

    /**
     * Inflate, attach to the container, start loading; instantiateItem and instantiateHolder both
     * come here, so each call adds a new page view and starts a new load.
     */
    public ImageHolder buildHolder(ViewGroup container,
                                          int position) {
        ImageHolder holder = createImageHolder(container, position);
        container.addView(holder.rootView2);
        loadImage(holder, position);
        return holder;
    }

    @Override
    public String getImageUrl(int position) {
        return isOutOfRange(position) ? "" : imageItems.get(position).url;
    }

    @Override
    public View inflateView(ViewGroup container, int position) {
        // GIF items get the layout with the GIF player, all others the PhotoView layout.
        int layoutId = isLoadFailed(position) ? R.layout.gif_item : R.layout.images_item;
        return inflater2.inflate(layoutId, container, false);
    }


    @Override
    public boolean isLoadFailed(int position) {
        return isOutOfRange(position) ? false : imageItems.get(position).isGif();

    }

    @Override
    public ViewHolder instantiateHolder(ViewGroup container, int position) {
        return buildHolder(container, position);
    }


    @Override
    public ViewHolder createHolder(ViewGroup container, int position) {
        return createImageHolder(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE whenever the object is not found in imageItems, which has the
        // pager recreate that page on notifyDataSetChanged.
        int itemPosition = imageItems != null && imageItems.size() > 0 ? imageItems
                .indexOf(object) : -1;
        return itemPosition == -1 ? POSITION_NONE : itemPosition;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return buildHolder(container, position).rootView2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched to the root views returned by instantiateItem.
        return view.equals(object);
    }

}
