/*
 * Shows the countdown by adding one lazily built DefaultCountDownView to the activity's decor view
 * and updating its number on each showCount call; hide detaches the view and keeps it for reuse.
 */
package com.brivotec.comment.record.countdown;

import android.app.Activity;
import android.view.ViewGroup;

public class ActivityCountDown extends CountDown {
    private Activity activity;

    private DefaultCountDownView countView;

    public ActivityCountDown(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void hide() {
        if (countView == null) {
            return;
        }

        if (countView.getParent() != null) {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(countView);
        }
    }

    @Override
    public void showCount(int count) {
        if (countView == null) {
            countView = new DefaultCountDownView(activity);
        }

        // The parent check keeps repeated calls from adding the view twice, which would throw.
        if (countView.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(countView);
        }

        countView.setCountText(String.valueOf(count));
    }
}
