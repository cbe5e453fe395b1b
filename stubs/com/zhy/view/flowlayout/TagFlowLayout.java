// Stand-in for TagFlowLayout of hongyang's FlowLayout (com.zhy.view.flowlayout): a FlowLayout that
// shows one view per adapter item. A tap on a tag toggles its selection (View.setSelected, so a
// state_selected background shows it); tags the adapter marks with setSelected start selected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View tagView = adapter.getView(this, i, item);
            tagView.setSelected(adapter.setSelected(i, item));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
            addView(tagView);
        }
    }

    /**
     * The adapter items of the selected tags, in adapter order.
     */
    public <T> List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        if (adapter == null) {
            return selected;
        }
        for (int i = 0; i < getChildCount() && i < adapter.getCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selected.add((T) adapter.getItem(i));
            }
        }
        return selected;
    }
}
