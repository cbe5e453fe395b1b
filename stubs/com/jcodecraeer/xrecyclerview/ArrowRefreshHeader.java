// Stand-in for ArrowRefreshHeader of jcodecraeer XRecyclerView (com.jcodecraeer.xrecyclerview):
// the pull-to-refresh header the list shows above its first item, a spinner while a refresh runs.
// refreshComplete() ends the refresh of the list that owns it and closes the header.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ArrowRefreshHeader extends FrameLayout {

    XRecyclerView owner;

    public ArrowRefreshHeader(Context context) {
        this(context, null);
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void refreshComplete() {
        if (owner != null) {
            owner.finishRefresh();
        }
    }
}
