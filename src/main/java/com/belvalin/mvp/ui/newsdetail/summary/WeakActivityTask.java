/*
 * Base AsyncTask with no input or progress values that holds its activity only through a weak
 * reference, so subclasses must check activityRef.get() for null before each use.
 */
package com.belvalin.mvp.ui.newsdetail.summary;

import android.os.AsyncTask;

import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;

import java.lang.ref.WeakReference;

public abstract class WeakActivityTask<R> extends AsyncTask<Void, Void, R> {
    protected WeakReference<NewsDetailActivity> activityRef;

    public WeakActivityTask(NewsDetailActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
