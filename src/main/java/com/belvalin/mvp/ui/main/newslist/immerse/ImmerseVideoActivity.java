/*
 * Hosts the immersive video screen. Callers use start, which passes the news item as a sticky
 * EventBus LaunchArguments event, and initExtras removes it again, finishing at once if it is
 * absent or has no item. With no source tag the item is shown straight away by adding
 * ImmerseVideosFragment. With a source tag, ImmerseActivityPresenter fetches the detail first
 * behind a ProgressDialog, and onNewsFetched then adds the fragment or finishes. Whenever this
 * screen closes as the only activity on the stack, MainActivity is started first.
 */
package com.belvalin.mvp.ui.main.newslist.immerse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.comment.audio.AudioPlayer;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.adapters.vh.recycler.news.video.cache2.ActivePlayerHolder;
import com.belvalin.adapters.vh.recycler.news.video.playback.VideoPlayerManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.R;
import com.belvalin.support.ActivityStack;

import de.greenrobot.event.EventBus;

public class ImmerseVideoActivity extends BaseActionBarActivity implements ImmerseActivityPresenter.ImmerseActivityView {

    private NewsItem currentNews;
    private ProgressDialog progressDialog;
    private String sourceTag;
    private ImmerseActivityPresenter presenter;
    private boolean showComments;


    /**
     * The sticky post happens before startActivity so that initExtras can find it. This variant
     * leaves playFirstOnLoad and showComments false.
     */
    public static void start(Context context, NewsItem newsItem, String newsSourceTag) {
        EventBus.getDefault().postSticky(new LaunchArguments(newsItem, newsSourceTag));
        Intent intent = new Intent(context, ImmerseVideoActivity.class);
        context.startActivity(intent);
    }

    @Deprecated
    public static void start(Context context, NewsItem newsItem, boolean playOnLoad, boolean isNotification) {
        EventBus.getDefault().postSticky(new LaunchArguments(newsItem, playOnLoad, isNotification));
        Intent intent = new Intent(context, ImmerseVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * When comments are shown, the fragment is told to suppress auto-play and the comments open on
     * top of it. commitAllowingStateLoss lets the add proceed even after state was saved, for
     * example when a slow fetch completes late.
     */
    private void addVideosFragment(boolean play) {
        ImmerseVideosFragment fragment = ImmerseVideosFragment.newInstance(currentNews);
        fragment.setPlayFirstOnLoad(play);
        fragment.setSuppressAutoPlay(showComments);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.immerse_video_root_layout, fragment)
                .commitAllowingStateLoss();

        if (showComments) {
            CommentsNavigator.open(this, currentNews);
        }
    }

    private void openMainIfLastActivity() {
        // Only when this is the sole activity does MainActivity start, so closing it still leaves
        // a screen behind.
        if (ActivityStack.hasSingleActivity()) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onNewsFetched(NewsItem newsItem) {
        currentNews = newsItem;
        // A null item, which the presenter passes on after a failed fetch, closes the screen.
        if (currentNews != null) {
            addVideosFragment(true);
        } else {
            Log.e("", "### ImmerseVideoActivity onFetchedNews failed ");
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.immerse_video_activity;
    }

    @Override
    protected void initExtras() {
        // removeStickyEvent returns the event and also clears it, so a later launch cannot pick up
        // stale arguments.
        LaunchArguments launchArguments = EventBus.getDefault().removeStickyEvent(LaunchArguments.class);
        if (launchArguments == null || launchArguments.newsItem == null) {
            finish();
            return;
        }
        sourceTag = launchArguments.sourceTag;
        showComments = launchArguments.showComments;
        presenter = new ImmerseActivityPresenter();
        // The presenter is attached before fetchNewsDetail runs, so its callback finds this view.
        presenter.attach(this, this);
        // A null or empty tag shows the passed item as is; any other tag fetches a fresh copy
        // first.
        if (TextUtils.isEmpty(sourceTag)) {
            currentNews = launchArguments.newsItem;
            addVideosFragment(launchArguments.playFirstOnLoad);
        } else {
            presenter.fetchNewsDetail(launchArguments.newsItem);
        }
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, Color.BLACK);
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before super finishes this activity, while the stack still
        // counts it.
        openMainIfLastActivity();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
        if (progressDialog != null) {
            // The listener is cleared before dismissing, so tearing down does not run the finish
            // logic from onRefreshStart a second time.
            progressDialog.setOnDismissListener(null);
            DialogUtils.dismiss(progressDialog);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.getInstance().stopPlayback(false);
        // Leaving the screen stops comment audio and rebinds the video manager to the listener of
        // the currently active player holder.
        VideoPlayerManager.getInstance().bindPlayer(ActivePlayerHolder.getInstance().getListener());
    }

    @Override
    public void onRefreshComplete() {
        DialogUtils.dismiss(progressDialog);
    }

    @Override
    public void onRefreshStart() {
        // A new dialog is created on each refresh start.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog with no news loaded means the fetch failed or was
                // cancelled, so the screen closes, opening MainActivity first if it is the last
                // one.
                if (currentNews == null) {
                    openMainIfLastActivity();
                    finish();
                }
            }
        });
        DialogUtils.show(progressDialog);
    }

    @Override
    public void setStatus4FullScreen(ViewGroup statusBarHolder, boolean isFullScreen) {
        StatusBarUtils.setFakeStatusBarVisibility(this, isFullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Carries launch data across the sticky event. The tag constructor leads to a fetch, and the
     * flag constructor shows the item directly.
     */
    private static class LaunchArguments {
        public final NewsItem newsItem;
        public String sourceTag;
        public boolean playFirstOnLoad;
        public boolean showComments;

        public LaunchArguments(NewsItem newsItem, String sourceTag) {
            this.newsItem = newsItem;
            this.sourceTag = sourceTag;
        }

        public LaunchArguments(NewsItem newsItem, boolean playOnLoad, boolean notification) {
            this.newsItem = newsItem;
            this.playFirstOnLoad = playOnLoad;
            this.showComments = notification;
        }
    }
}
