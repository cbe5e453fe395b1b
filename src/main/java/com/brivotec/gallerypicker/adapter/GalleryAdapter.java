/*
 * Shows pictures and videos in a grid of square cells and forwards taps to the adapter's click
 * listener. Each holder gets the adapter's image loader when it is created. On bind it sizes the
 * cell, uses a bitmap the loader can hand back at once, and otherwise asks the loader to load the
 * file. Taps are first filtered through FastClickUtils. A tap on a video file of 15 MiB or more
 * shows a toast instead of reaching the listener.
 */
package com.brivotec.gallerypicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivotec.gallerypicker.R;
import com.brivotec.gallerypicker.callback.ImageLoader2;
import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.utils.FastClickUtils;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.adapter.BaseRecyclerAdapter;
import com.brivotec.utils.adapter.holder.BaseViewHolder;

import java.io.File;

/**
 * 图片、视频列表 Adapter
 */
public class GalleryAdapter extends BaseRecyclerAdapter<GalleryItem, GalleryAdapter.GalleryViewHolder> {

    private ImageLoader2 imageLoader;

    /**
     * The limit is 15 * 1024 * 1024 = 15,728,640 bytes. A path that does not exist counts as not
     * too large, so the tap still reaches the listener.
     */
    private boolean isFileTooLarge(GalleryItem item) {
        File file = new File(item.path);
        return file.exists() && file.length() >= 15 * 1024 * 1024;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView attach the cell itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item_layout, parent, false);
        return new GalleryViewHolder(view, imageLoader);
    }

    /**
     * Only holders created after this call receive the loader.
     */
    public GalleryAdapter setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final GalleryItem item = getItem(position);
        // The listener captures the item and position from this bind.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that FastClickUtils reports as too quick are dropped.
                if (FastClickUtils.isFastClick())return;

                // With no click listener set, a tap does nothing, not even the size toast.
                if (clickListener != null) {
                    if (item.isVideo() && GalleryAdapter.this.isFileTooLarge(item)) {
                        Toast.makeText(v.getContext(), R.string.video_too_big, Toast.LENGTH_LONG).show();
                    } else {
                        clickListener.onClick(item, position);
                    }
                }
            }
        });
    }

    static class GalleryViewHolder extends BaseViewHolder<GalleryItem> {
        private ImageView thumbnail;
        private ImageView typeIcon;
        private ImageLoader2 imageLoader;

        /**
         * The value -1 means the size is not yet computed; each holder computes it once on its
         * first bind.
         */
        private int thumbSize = -1;

        public GalleryViewHolder(View itemView, ImageLoader2 imageLoader) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_imageview);
            typeIcon = itemView.findViewById(R.id.item_type_imageview);
            this.imageLoader = imageLoader;
        }

        private void resizeThumb(GalleryItem item) {
            // square cell, a quarter of the screen width minus spacing
            if (thumbSize == -1) {
                Context ctx = thumbnail.getContext();
                // For example, on a 1080 px wide screen where 15 dp is 45 px, the result is (1080
                // - 45) / 4 = 1035 / 4 = 258 px. Integer division drops the remainder.
                thumbSize = (ScreenUtils.getScreenWidth(ctx) - ScreenUtils.dp2px(ctx, 15.0F)) / 4;
            }

            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            // Layout params are written back only when the size differs, so a cell that is already
            // sized needs no new layout pass.
            if (layoutParams.width != thumbSize || layoutParams.height != thumbSize) {
                layoutParams.width = thumbSize;
                layoutParams.height = thumbSize;
                thumbnail.setLayoutParams(layoutParams);
            }
        }

        private void setTypeIconVisibility(int visiblity) {
            if (typeIcon != null)
                typeIcon.setVisibility(visiblity);
        }

        @Override
        public void bind(GalleryItem item, int position) {
            resizeThumb(item);

            String path = "file://" + item.path;
            Bitmap bitmap = null;
            if (imageLoader != null) {
                bitmap = imageLoader.fetchBitmap(path, thumbnail);
            }

            // When the loader returns a bitmap directly, it is shown at once and the tag records
            // the path it came from; otherwise the loader is asked to load the path.
            if (bitmap != null) {
                thumbnail.setTag(path);
                thumbnail.setImageBitmap(bitmap);
            } else {
                if (imageLoader != null) {
                    imageLoader.load(path, thumbnail);
                }
            }

            // The icon is set in both branches so that a recycled cell does not keep the play icon
            // from a previous video.
            if (item.isVideo()) {
                setTypeIconVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.news_video_play);
            } else {
                setTypeIconVisibility(View.GONE);
            }
        }
    }
}
