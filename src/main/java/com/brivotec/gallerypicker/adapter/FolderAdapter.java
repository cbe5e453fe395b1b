/*
 * Binds gallery folders to list rows that show the folder name, its item count and a thumbnail.
 * The image loader is handed to each holder when the holder is created. Holders created before
 * setImageLoader is called therefore keep a null loader and show no thumbnail. Binding runs the
 * base adapter's binding first and then passes the item at that position to bindItem.
 */
package com.brivotec.gallerypicker.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.gallerypicker.R;
import com.brivotec.gallerypicker.callback.ImageLoader2;
import com.brivotec.gallerypicker.domain.GalleryFolder;
import com.brivotec.utils.adapter.BaseRecyclerAdapter;
import com.brivotec.utils.adapter.holder.BaseViewHolder;

/**
 * 相册文件夹列表Adapter
 */
public class FolderAdapter extends BaseRecyclerAdapter<GalleryFolder, FolderAdapter.FolderViewHolder> {

    private ImageLoader2 imageLoader;

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder keeps the loader the adapter has at this moment, so a loader set later does
        // not reach holders that already exist.
        return new FolderViewHolder(inflate(R.layout.gallery_folder_item, parent), imageLoader);
    }

    public FolderAdapter setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base call runs first, then the row is filled from the item at the same position.
        bindItem(holder, getItem(position), position);
    }

    static class FolderViewHolder extends BaseViewHolder<GalleryFolder> {

        public ImageView thumbnail;
        public TextView nameView;
        public TextView countView;
        /**
         * When this is null, bind sets the texts but skips the thumbnail.
         */
        private ImageLoader2 imageLoader;

        public FolderViewHolder(View itemView, ImageLoader2 imageLoader) {
            super(itemView);
            thumbnail = (ImageView) findViewById(R.id.item_imageview);
            nameView = (TextView) findViewById(R.id.item_name);
            countView = (TextView) findViewById(R.id.item_count);
            this.imageLoader = imageLoader;
        }

        @Override
        public void bind(GalleryFolder galleryFolder, int position) {
            super.bind(galleryFolder, position);

            nameView.setText(galleryFolder.name);
            // For a folder of 12 items the row reads "(12)"; a null or empty item list gives
            // "(0)".
            countView.setText("(" + galleryFolder.getCountText() + ")");

            // at position 0 the second item is used as the cover
            String path = position == 0 ? galleryFolder.getItemUri(1) : galleryFolder.getCoverUri();

            // getItemUri returns an empty string when the index is past the end, so a first folder
            // with one item passes an empty path here.
            if (imageLoader != null)
                imageLoader.load(path, thumbnail);
        }
    }
}
