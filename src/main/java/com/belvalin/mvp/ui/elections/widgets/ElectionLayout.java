/*
 * Lays out one child view per Label, asking an adapter subclass to build each view and appending
 * them in list order. The adapter copies the given list into its own, so later changes to the
 * caller's list are not seen.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvalin.beans.Label;

import java.util.ArrayList;
import java.util.List;

public class ElectionLayout extends LinearLayout {
    private ElectionLayoutAdapter adapter;

    public ElectionLayout(Context context) {
        this(context, null);
    }

    public ElectionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void populateViews() {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.createView(this, i));
        }
    }

    public void setAdapter(ElectionLayoutAdapter adapter) {
        this.adapter = adapter;
        // Views are built only once: an empty adapter, or a layout that already has children,
        // keeps the new adapter but adds nothing, so swapping adapters does not replace the
        // existing views.
        if (adapter.getCount() == 0 || getChildCount() > 0) return;
        populateViews();
    }

    public static abstract class ElectionLayoutAdapter {
        private List<Label> items = new ArrayList<>();

        public ElectionLayoutAdapter(List<Label> items) {
            this.items.addAll(items);
        }

        public int getCount() {
            return items.size();
        }

        public Label getItem(int position) {
            return items.get(position);
        }

        protected abstract View createView(ViewGroup parent, int position);
    }
}
