/*
 * Decides when to prompt the user to share or rate the app, using two counters kept in separate
 * SharedPreferences files. Callers raise a counter with addShareCount or addRatingCount and then
 * ask isNeedShare or isNeedRating. A stored value of -1 turns a prompt off and blocks both
 * increments and prompts. attach must run first, because the instance methods read the context it
 * stores.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.belvalin.analytics.logger.AnalyticsLogger;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.dialog.rating.RatingDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.support.SharedPrefsHelper;
import com.simple.mvp.BaseView;

/**
 * 管理分享评分的弹窗展示
 */

public class ShareRatingPresenter extends BasePresenter<BaseView> {

    /**
     * Each counter has its own file and key; a missing value reads as 0.
     */
    public static final String SHARE_PREF_FILE = "share_start_file";
    public static final String RATING_PREF_FILE = "rating_start_file";

    public static final String SHARE_APP_STRAT_COUNT = "share_count";
    public static final String RATING_APP_START_COUNT = "rating_count";


    /**
     * The share prompt first fires at count 2 and the rating prompt at count 4; both then repeat
     * every SHARE_RATING_DELAY_NUM counts.
     */
    public static final int SHARE_FIRST_NUM = 2;
    public static final int RATING_FIRST_NUM = 4;

    public static final int SHARE_RATING_DELAY_NUM = 20;

    /**
     * Stored by attach and used by every instance method except isNeverShowRattingDialog.
     */
    private Context context;

    public static int getRatingCount(Context context) {
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, RATING_PREF_FILE);
        return preferences.getInt(RATING_APP_START_COUNT, 0);
    }

    public static int getShareCount(Context context) {
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, SHARE_PREF_FILE);
        return preferences.getInt(SHARE_APP_STRAT_COUNT, 0);
    }

    @Override
    public void attach(Context context, BaseView view) {
        super.attach(context, view);
        this.context = context;
    }


    /**
     * A counter set to -1 stays at -1, so turning the prompt off survives later increments.
     */
    public void addRatingCount() {

        int value = getRatingCount(context);
        if (value == -1) return;


        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, RATING_PREF_FILE);
        SharedPreferences.Editor editor = preferences.edit();

        ++value;
        editor.putInt(RATING_APP_START_COUNT, value).apply();
    }

    public void addShareCount() {

        int value = getShareCount(context);
        if (value == -1)
            return;
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, SHARE_PREF_FILE);
        SharedPreferences.Editor editor = preferences.edit();

        ++value;
        editor.putInt(SHARE_APP_STRAT_COUNT, value).apply();
    }

    public void resetRatingCount() {
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, RATING_PREF_FILE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(RATING_APP_START_COUNT, 0).apply();
    }

    public void resetShareCount() {
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, SHARE_PREF_FILE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(SHARE_APP_STRAT_COUNT, 0).apply();
    }

    /**
     * Returns false in test mode. Counts 2, 22 and 42 give true, while 12 gives false because it
     * is below 22.
     */
    public boolean isNeedShare() {
        if (BelvaLinApp.isTestMode())
            return false;

        int shareCount = getShareCount(context);

        if (shareCount == -1)
            return false;

        if (shareCount == SHARE_FIRST_NUM ||
                (shareCount >= SHARE_FIRST_NUM + SHARE_RATING_DELAY_NUM &&
                        (shareCount - SHARE_FIRST_NUM) % SHARE_RATING_DELAY_NUM == 0))
            return true;

        return false;
    }

    /**
     * Same rule as isNeedShare, starting at 4: 4, 24 and 44 give true.
     */
    public boolean isNeedRating() {
        if (BelvaLinApp.isTestMode())
            return false;


        int ratingCount = getRatingCount(context);

        if (ratingCount == -1)
            return false;

        if (ratingCount == RATING_FIRST_NUM ||
                ratingCount >= RATING_FIRST_NUM + SHARE_RATING_DELAY_NUM &&
                        (ratingCount - RATING_FIRST_NUM) % SHARE_RATING_DELAY_NUM == 0)
            return true;

        return false;
    }

    public boolean isNeverShowRattingDialog() {
        return getRatingCount(getContext()) == -1;
    }
    /**
     * Writing -1 makes isNeedRating and isNeverShowRattingDialog report the prompt as off.
     */
    public void neverRatingDialogShow() {
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, RATING_PREF_FILE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(RATING_APP_START_COUNT, -1).apply();
    }

    public void neverShareDialogShow() {
        SharedPreferences preferences = SharedPrefsHelper.openPreferences(context, SHARE_PREF_FILE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(SHARE_APP_STRAT_COUNT, -1).apply();
    }

    /**
     * Uses the count passed in, not the stored counter: only 2 and 5 qualify. The dialog is
     * skipped when rating was turned off or another dialog is already showing.
     */
    public void shouldPresentRatingDialog(int count) {
        boolean shouldShowRating = count == 2 || count == 5;
        if(shouldShowRating && !isNeverShowRattingDialog() && !BaseDialog.isAnyDialogShowing()){
            RatingDialog ratingDialog = new RatingDialog(getContext());
            ratingDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button opens the feedback screen.
                    getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
                }
            });
            ratingDialog.show();

            AnalyticsLogger.logPromptShown("prom_show_rating");
        }

    }
}
