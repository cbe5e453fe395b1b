/*
 * Base pager adapter that turns a list of items into zoomable image pages. The pager calls
 * instantiateItem, which inflates the image_item layout into a ViewHolder, attaches the tap
 * listener, has the subclass fill it through bindViewHolder, and adds its root view to the
 * container; destroyItem removes that view again. Subclasses also supply getImageUrl, which the
 * browsers use to name saved files, and may override isItemReady, isLoadFailed and onItemChanged,
 * which the dialog's save path consults.
 */
package com.simple.imagebrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class ImagePagerAdapter<T> extends PagerAdapter {

    /**
     * Held weakly so the adapter does not keep a closed screen's context alive; getContext may
     * therefore return null.
     */
    protected final WeakReference<Context> contextRef;
    /**
     * A copy of the list given to the constructor, so later changes to the caller's list do not
     * reach the pager.
     */
    protected final List<T> items = new ArrayList<>();
    protected LayoutInflater inflater;
    protected ViewGroup container;
    private PhotoViewAttacher.OnViewTapListener tapListener;
    private Bitmap placeholder;

    public ImagePagerAdapter(Context context, List<T> list) {
        contextRef = new WeakReference<>(context);
        if (null != list && list.size() > 0) {
            items.addAll(list);
        }
        inflater = LayoutInflater.from(context);
    }

    public Bitmap getPlaceholder(int position) {
        // The position is ignored: every page gets the same bitmap.
        return placeholder;
    }

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    public void setTapListener(PhotoViewAttacher.OnViewTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public abstract String getImageUrl(int pos);

    protected View inflateView(ViewGroup parent, int layout) {
        return inflater.inflate(layout, parent, false);
    }

    /**
     * 获取当前页图片是否加载完成，完成后才可以保存
     *
     * @param position
     * @return
     */
    public boolean isItemReady(int position) {
        // Returning false by default makes the dialog's save path return without saving until a
        // subclass overrides this.
        return false;
    }

    /**
     * 获取当前页图片是否加载失败
     *
     * @param position
     * @return
     */
    public boolean isLoadFailed(int position) {
        return false;
    }

    /**
     * 当前页图片发生变化
     *
     * @param position
     * @param flag
     */
    public void onItemChanged(int position, int flag) {
    }

    protected Context getContext() {
        return null == contextRef ? null : contextRef.get();
    }

    protected ViewHolder instantiateHolder(ViewGroup parent, int position) {
        ViewHolder holder = createHolder(parent, position);
        // Uses the listener set at creation time, so setTapListener must be called before pages
        // are built.
        holder.photoView.setOnViewTapListener(tapListener);
        bindViewHolder(holder, position, getItem(position));
        parent.addView(holder.rootView);

        return holder;
    }

    protected abstract void bindViewHolder(ViewHolder holder, int position, T item);

    protected ViewHolder createHolder(ViewGroup parent, int position) {
        View itemView = inflateView(parent, R.layout.image_item);
        return new ViewHolder(itemView);
    }

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        return instantiateHolder(container, position).rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so a page matches when view and
        // key are the same object.
        return view.equals(object);
    }

    public static class ViewHolder {
        public View rootView;
        public ProgressBar progressBar;
        public PhotoView photoView;

        public ViewHolder(View view) {
            rootView = view;
            View photoView = view.findViewById(R.id.imageView);

            // A layout without the imageView id leaves photoView and progressBar null.
            if (null != photoView) {
                this.photoView = (PhotoView) photoView;
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }
}
