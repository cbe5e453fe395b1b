/*
 * Wires the news detail bottom bar to a bound NewsItem and keeps it current from EventBus events.
 * bindNews must run first: it stores the item, finds every view through the activity, and sets the
 * favorite state, the comment count and the click listeners. refreshNews later re-applies the
 * favorite state and count from another item. The helper registers on the default bus in its
 * constructor and unregisters in release, which also clears the given Handler, including the
 * delayed favorite icon change. Update events are filtered by item url and dispatched by type to
 * the activity.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivotec.comment.Comment;
import com.brivotec.comment.event.ModeConfig;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.statistics.Analytics;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.ui.comments.CommentsNavigator;
import com.belvalin.R;
import com.belvalin.statistics.event.EventFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Binds the bottom bar of the news detail page: comment entry, comment count,
 * favorite and share.
 */
public class NewsDetailBottomBarHelper {

    private NewsItem newsItem;
    private ViewGroup rootLayout;
    private View favoriteLayout;
    private ImageView favoriteIcon;
    private TextView commentCountView;

    /**
     * Count shown in the bar, read from the item's version field.
     */
    private int commentCount;
    /**
     * The count view's original left margin, captured on the first adjustment and restored for
     * texts of up to three characters. Null means it has not been captured yet.
     */
    private Integer defaultCountMargin;

    private final NewsDetailActivity activity;
    private final Handler handler;

    /**
     * Registration happens here, so each helper needs a later release call, or the default bus
     * keeps a reference to it.
     */
    public NewsDetailBottomBarHelper(NewsDetailActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        EventBus.getDefault().register(this);
    }

    private void bindCommentClicks() {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While related news is showing, both comment entries ignore clicks and log
                // nothing.
                if (activity.shouldShowRelated()) {
                    return;
                }
                FlurryAgent.logEvent("click_to_comment");
                Analytics.logCommentClick();

                // The edit text opens comments through openWithFlag with true; the count layout
                // uses plain open.
                if (v.getId() == R.id.detail_comment_edittext) {
                    CommentsNavigator.openWithFlag(activity, newsItem, true);
                } else {
                    CommentsNavigator.open(activity, newsItem);
                }
            }
        };

        activity.findViewById(R.id.detail_comment_edittext).setOnClickListener(listener);
        activity.findViewById(R.id.news_comment_layout).setOnClickListener(listener);
    }

    /**
     * Photo sets hide the favorite entry. Other items show it and pass the liked state, the
     * matching icon and true to the activity.
     */
    private void bindFavorite(NewsItem newsItem) {
        favoriteLayout.setOnClickListener(activity.favoriteClickListener);
        if (newsItem.isPhotoSet()) {
            favoriteLayout.setVisibility(View.GONE);
        } else {
            favoriteLayout.setVisibility(View.VISIBLE);
            final int favoriteIconId = newsItem.liked ?
                    R.drawable.detail_favorite_select_icon : R.drawable.detail_favorite_normal_icon;

            activity.onChangeFavIcon(newsItem.liked, favoriteIconId, true);
        }

    }

    /**
     * Caps the text at "9999+" and, as a side effect, sets the view's margin from the text length.
     * For example, 10000 becomes "9999+", five characters.
     */
    private String formatCommentCount(int count) {
        String commentCountText;
        if (count > 9999) {
            commentCountText = "9999+";
        } else {
            commentCountText = String.valueOf(count);
        }

        int newCount = commentCountText.length();
        adjustCountMargin(newCount);
        return commentCountText;
    }

    private void adjustCountMargin(int newCount) {
        if (commentCountView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) commentCountView.getLayoutParams();
            if (layoutParams != null) {
                if (defaultCountMargin == null) {
                    defaultCountMargin = layoutParams.leftMargin;
                }
                // Worked cases: "123" keeps the default margin, "1234" gets -15 dp and "9999+"
                // gets -20 dp, each converted to pixels.
                layoutParams.leftMargin = newCount > 3
                        ? ScreenUtils.dpToPx(newCount == 4 ? -15.0F : -20.0F) : defaultCountMargin;
                commentCountView.setLayoutParams(layoutParams);
            }
        }
    }

    void clear() {
        
    }

    /**
     * Does nothing before bindNews has found the view. A count of zero or less hides the view,
     * although its text is still set.
     */
    void setCommentCount(int count) {
        if (commentCountView != null) {
            commentCountView.setText(formatCommentCount(count));
            commentCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The activity's layout must already be set, since every view here is looked up by id from the
     * activity.
     */
    void bindNews(NewsItem newsItem) {
        this.newsItem = newsItem;
        commentCount = this.newsItem.version;

        rootLayout = (ViewGroup) activity.findViewById(R.id.news_detail_root_layout);
        favoriteIcon = (ImageView) activity.findViewById(R.id.news_favorite_imageview);
        favoriteLayout = activity.findViewById(R.id.layout_news_favorite);
        bindFavorite(newsItem);

        commentCountView = (TextView) activity.findViewById(R.id.news_comment_count_tv);
        setCommentCount(commentCount);
        onCommentCountChanged(this.newsItem.layout);
        bindCommentClicks();

        activity.findViewById(R.id.more_share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the item as shared and sets starred before the presenter shares it, then
                // records the share in both statistics paths.
                EventFactory.putBoolean(NewsDetailBottomBarHelper.this.newsItem, "is_share", true);
                NewsDetailBottomBarHelper.this.newsItem.starred = true;
                activity.presenter.shareToMorePlatforms(NewsDetailBottomBarHelper.this.newsItem);
                activity.shareStatistics("more");
                Analytics.logShare("bottomBar", "system", NewsDetailBottomBarHelper.this.newsItem
                        .contentType);
            }
        });
    }

    void updateCommentState(NewsItem newsItem, List<Comment> comments, int commentTotal) {
        this.newsItem = newsItem;
        // newsItem is replaced even when null. playCount takes commentTotal only when there are
        // comments.
        if (newsItem != null && CollectionUtils.isNotEmpty(comments)) {
            newsItem.playCount = commentTotal;
        }
    }

    /**
     * Needs bindNews first, because favoriteLayout is only assigned there.
     */
    void setFavoriteClickable(boolean clickable) {
        favoriteLayout.setClickable(clickable);
    }

    public void release() {
        if (favoriteLayout != null) {
            favoriteLayout.setOnClickListener(null);
        }

        if (commentCountView != null) {
            commentCountView.setOnClickListener(null);
        }

        // Removes every pending callback and message on the given handler, not only those this
        // helper posted.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    void onCommentCountChanged(int commentCount) {

    }

    /**
     * Unlike bindNews, this keeps the stored item and views, and only re-reads the favorite state
     * and count from the given item.
     */
    void refreshNews(NewsItem newsItem) {
        commentCount = newsItem.version;
        bindFavorite(newsItem);
        setCommentCount(commentCount);
        onCommentCountChanged(newsItem.layout);
    }

    void setFavoriteIconDelayed(final int iconRes) {
        // The icon change lands 10 ms later, and only if the icon view was found; release cancels
        // it if it has not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (favoriteIcon != null) {
                    favoriteIcon.setImageResource(iconRes);
                }
            }
        }, 10);
    }

    public void onEventMainThread(ModeConfig modeConfig) {
        // Acts only on mode-two configs whose owner id matches this item's url, ignoring case.
        if (modeConfig.isModeTwo() && newsItem != null && modeConfig.host.ownerId.equalsIgnoreCase(newsItem.url)) {
            final Comment comment = modeConfig.host.getReply();
            // The reply's target user comes from the parent's author, and only when a parent
            // exists.
            if (modeConfig.host.getParent() != null) {
                comment.targetUser = modeConfig.host.getParent().author;
            }
        }

    }

    public void onEventMainThread(NewsUpdateEvent event) {
        // Events for another URL, or with a null item, are ignored, as are events that arrive
        // while no item is bound.
        boolean canHandle = event.newsItem != null && newsItem != null ? event.newsItem.url.equals(newsItem.url) : false;
        if (!canHandle) {
            return;
        }

        switch (event.type) {
            // Type 1 flags the item as reported before the activity removes it.
            case 1:
                EventFactory.putBoolean(newsItem, "is_report", true);
                activity.onNewsRemoved(event);
                break;
            case 2:
            case 3: {
                activity.setLikeEnabled(true);
            }
            break;
            case 4:
            case 5:
                activity.onNewsUpdated(event);
                break;
            // Type 6 stores the new count in the bound item's version and, having no break, falls
            // through to the type 18 branch, which displays it.
            case 6: {
                newsItem.version = event.newsItem.version;
                Log.e("", "### update comment count : " + event.newsItem.version);
            }
            case 18: {
                setCommentCount(event.newsItem.version);
            }
            break;

            case 13:
                // The boolean that copyListFields returns is handed on as the new like state.
                boolean newLike = newsItem.copyListFields(event.newsItem);
                activity.applyLikeState(newLike);
                break;
            case 17:
                clear();
                break;
            case 11: {
                activity.showNotFoundPage();
            }
            break;

            case 16:
                onCommentCountChanged(event.newsItem.layout);
                break;
            default:
                break;
        }
    }
}
