package com.belvalin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView base of the article views.
 */
public class ScrollableWebview extends WebView {

    public ScrollableWebview(Context context) {
        super(context);
    }

    public ScrollableWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
