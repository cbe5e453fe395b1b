package com.belvalin.mvp.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of a destroyed activity's views: drawables lose their callback to the view, images are
 * cleared and view groups emptied, so nothing they hold keeps the activity alive.
 */
public final class ActivityCleaner {

    private ActivityCleaner() {
    }

    public static void clean(Activity activity) {
        if (activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            unbind(content);
        }
    }

    private static void unbind(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView does not support removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
