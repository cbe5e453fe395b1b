/*
 * Shows a topic page: it reads the topic NewsItem from the launching intent, puts its channel name
 * in the toolbar and hosts a SpecialNewsFragment that lists the topic's news. The fragment's
 * scroll callback feeds a running offset into updateTitleBarBackground, which turns the title bar
 * from its gradient to white once the list has scrolled past the bar's height. On opening, a push
 * id in the intent has its cached push removed and is reported as opened, and the given
 * notification is cancelled.
 */
package com.belvalin.mvp.ui.special;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.special.fragment.SpecialNewsFragment;
import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.PushHandler;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.R;

public class SpecialNewsActivity extends BaseActionBarActivity {

    private NewsItem newsItem;
    private SpecialNewsFragment newsFragment;

    /**
     * Running vertical scroll total, summed from every onScrolled dy, so it drops again when the
     * list scrolls back.
     */
    private int scrollOffset;
    private int titleHeight = 0;

    private void updateTitleBarBackground() {
        //滑动距离未达到标题栏高度时使用渐变背景，达到后改为白色背景。
        if (titleHeight == 0) {
            // A view reports height 0 until it is laid out, so the height is read lazily and
            // retried on each scroll until it is non-zero.
            titleHeight = actionBarLayout.getHeight();
        }
        if (titleHeight != 0) {
            // Integer division: with a 120 px bar, an offset of 80 gives 0 and keeps the gradient,
            // and 130 gives 1 and turns the bar white.
            if (scrollOffset / titleHeight < 1) {
                actionBarLayout.setBackgroundResource(R.drawable.ic_video_title_bg);
            } else {
                actionBarLayout.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    protected void initViews() {
        newsItem = NewsItemIntents.getNewsItem(getIntent());
        if (newsItem == null) {
            return;
        }

        TextView titleTv = findViewByIdAndCast(R.id.toolbar_title);
        titleTv.setText(newsItem.channelName);

        newsFragment = SpecialNewsFragment.newInstance(newsItem);
        addFragment(R.id.special_news_container, newsFragment);

        newsFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                updateTitleBarBackground();
            }
        });

        String newsSource = getIntent().getStringExtra("news_source");
        newsFragment.setNewsSource(newsSource);

        String pushId = getIntent().getStringExtra("push_id");
        if (!TextUtils.isEmpty(pushId)) {
            PushDispatcher.getInstance().removeCached(pushId);
            PushHandler.reportPushOpened(this, pushId, "topic");
        }

        NotificationHelper.cancelNotification(getIntent().getIntExtra("notify_id", 0));
        actionBarLayout.setBackgroundResource(R.drawable.ic_video_title_bg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_news;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        restartMainIfNeeded();
    }
}
