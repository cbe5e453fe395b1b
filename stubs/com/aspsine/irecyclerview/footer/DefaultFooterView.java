// Stand-in for the load-more footer of the IRecyclerView fork (com.aspsine.irecyclerview.footer):
// a small spinner with a label, shown while its status is LOADING and gone otherwise. The lists set
// LOADING when they call their load-more listener and GONE when the load is complete; callers may
// also set GONE themselves to end the load.
package com.aspsine.irecyclerview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultFooterView extends FrameLayout {

    public enum Status {
        GONE,
        LOADING
    }

    private final TextView textView;

    public DefaultFooterView(Context context) {
        this(context, null);
    }

    public DefaultFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);
        textView = new TextView(context);
        textView.setText("Loading...");
        textView.setPadding(padding, 0, 0, 0);
        content.addView(textView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setVisibility(View.GONE);
    }

    public void setStatus(Status status) {
        setVisibility(status == Status.LOADING ? View.VISIBLE : View.GONE);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
