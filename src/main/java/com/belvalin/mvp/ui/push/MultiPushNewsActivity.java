/*
 * Screen showing a group of news items delivered by a push. initViews reads the news list, push id
 * and source from the intent, tags every item with the source and hands all three to one
 * PushNewsFragment. It then tracks the push and cancels its notification. The action bar gets a
 * back icon, a headline title and today's date, whose format depends on whether the language is
 * English.
 */
package com.belvalin.mvp.ui.push;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.push.framents.PushNewsFragment;
import com.belvalin.push.common.PushHandler;
import com.belvalin.R;
import com.belvalin.share.NewsTagUtils;
import com.belvalin.timeago.RelativeTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MultiPushNewsActivity extends BaseActionBarActivity {

    @SuppressLint("SimpleDateFormat")
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private PushNewsFragment pushNewsFragment;
    private TextView toolbarTextView;
    private TextView dateTextView;
    private String pushId;

    private void logPushEvent(String event) {
        // Callers pass the push id as the event, and it is tracked with a fixed "fat" label.
        PushHandler.trackPush(this, event, "fat");
    }

    @Override
    protected void initViews() {
        ArrayList newsList = getIntent().getParcelableArrayListExtra("news");
        pushId = getIntent().getStringExtra("push_id");
        String source = getIntent().getStringExtra("news_source");

        // The fragment is created and added only once. If initViews runs again, the existing
        // fragment receives the new data instead of a second fragment being added.
        if(pushNewsFragment == null){
            pushNewsFragment = new PushNewsFragment();
            addFragment(R.id.push_news_container, pushNewsFragment);
        }
        NewsTagUtils.setFromTypeForAll(newsList, source);
        pushNewsFragment.setPushId(pushId);
        pushNewsFragment.setNewsSource(source);
        pushNewsFragment.setPendingNews(newsList);
        logPushEvent(pushId);
        // A missing "notify_id" extra yields 0, which is still passed to cancelNotification.
        int notificationId = getIntent().getIntExtra("notify_id", 0);
        com.belvalin.push.common.NotificationHelper.cancelNotification(notificationId);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        backButton.setImageResource(R.drawable.back_btn);
        toolbarTextView = (TextView) findViewById(R.id.toolbar_textview);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setText(getString(R.string.today_s_headlines));

        dateTextView = (TextView) findViewById(R.id.push_news_text_date);
        showTodayDate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_news;
    }

    private void showTodayDate() {
        if (LanguageManager.getInstance().isEnglish(this)) {
            dateTextView.setText(dateFormat.format(new Date()));
        } else {
            dateTextView.setText(RelativeTimeFormatter.todayLabel());
        }
    }

    @Override
    protected void setStatusBarColor(){
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.belvalin_red));
    }

    @Override
    public void onBackPressed(){
        // The default back handling runs first, then the inherited restartMainIfNeeded.
        super.onBackPressed();
        restartMainIfNeeded();
    }

}
