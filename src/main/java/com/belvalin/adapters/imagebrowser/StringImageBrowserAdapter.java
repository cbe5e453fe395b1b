/*
 * Image browser over a plain list of URL strings: each page is bound by passing its string to the
 * base class loader, getImageUrl returns the item itself, and removeItem drops a page and
 * refreshes the pager. getPlaceholder first takes the visible region of an already shown PhotoView
 * and falls back to the base class's synchronous load.
 */
package com.belvalin.adapters.imagebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class StringImageBrowserAdapter extends BaseImageBrowserAdapter<String> {
    public StringImageBrowserAdapter(Context context, List<String> strings) {
        super(context, strings);
    }

    @Override
    public Bitmap getPlaceholder(int pos) {
        // The container child at index pos is used; when there are too few children, or it has no
        // PhotoView with id imageView, the base synchronous load is used instead.
        if (container != null && container.getChildCount() > pos) {
            View view = container.getChildAt(pos);
            if (view != null) {
                PhotoView imageView = (PhotoView) view.findViewById(R.id.imageView);
                if (imageView != null) return imageView.getVisibleRectangleBitmap();
            }
        }
        return super.getPlaceholder(pos);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, int position, String item) {
        displayImage(holder, position, item);
    }

    @Override
    public String getImageUrl(int pos) {
        return getItem(pos);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Objects no longer in items give POSITION_NONE, so a page removed by removeItem is
        // dropped by the pager on refresh.
        int index = items.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }
}
