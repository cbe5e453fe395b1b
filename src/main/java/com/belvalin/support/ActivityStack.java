/*
 * Keeps a static, ordered list of activities that callers add with pushActivity and drop with
 * removeActivity, and answers questions about it, such as which activity is on top, how many there
 * are, or whether the list is empty. Each push also limits how many MediaDetailActivity instances
 * stay open by finishing the oldest ones beyond three.
 */
package com.belvalin.support;

import android.app.Activity;

import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {

    /**
     * Oldest push first and newest last; getTopActivity reads the last element.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Index 0 is the earliest pushed; an out-of-range index makes the list throw
     * IndexOutOfBoundsException.
     */
    public static Activity getActivity(int index) {
        return activities.get(index);
    }

    public static void clearActivities() {
        activities.clear();
    }

    public static void pushActivity(Activity activity) {
        activities.add(activity);
        // Runs after the add, so the new activity is counted, and as the newest it is never one of
        // those finished.
        finishExcessMediaDetails();
    }

    public static int getActivityCount() {
        return activities.size();
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static Activity getTopActivity() {
        return getActivityCount() > 0 ? activities.get(getActivityCount() - 1) : null;
    }

    public static boolean isMainActivityOnTop() {
        Activity top = getTopActivity();
        return top != null && top instanceof MainActivity;
    }

    public static boolean isStackEmpty() {
        return getActivityCount() == 0;
    }

    /**
     * Calls finish on each live entry but leaves every entry in the list; null entries and ones
     * already finishing are skipped.
     */
    public static void finishAll() {
        for (Activity a : activities) {
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static boolean hasSingleActivity() {
        return getActivityCount() == 1;
    }

    /**
     * Collects MediaDetailActivity entries in stack order and finishes the earliest ones so that
     * three remain: with five of them, count is 2 and the two oldest are finished. The iterator
     * removal works on the local list, so finished entries stay in activities until removeActivity
     * is called for them.
     */
    private static void finishExcessMediaDetails() {
        final List<Activity> mediaDetails = new ArrayList<>();
        for (Activity a : activities) {
            if (a instanceof MediaDetailActivity) {
                mediaDetails.add(a);
            }
        }
        if (mediaDetails.size() >= 3) {
            int count = mediaDetails.size() - 3;
            int i = 0;
            Iterator<Activity> iter = mediaDetails.iterator();
            while (iter.hasNext() && i < count) {
                Activity next = iter.next();
                if (next != null) {
                    next.finish();
                }
                iter.remove();
                i++;
            }
        }
    }
}
