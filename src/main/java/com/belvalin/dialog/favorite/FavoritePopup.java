/*
 * Shows a small popup beside a news item with a single remove action. While the popup is open, the
 * anchor view is tinted a highlight colour, and the anchor's own background is put back on
 * dismiss. The caller must pass the item through setNewsItem before the remove text is tapped. The
 * tap hands the item to FavoritePresenter.doFavorite, and when offline with the item liked it
 * first posts a NewsUpdateEvent and deletes the stored copy. showAtAnchor places the popup above
 * or below the anchor from its screen position.
 */
package com.belvalin.dialog.favorite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivotec.utils.DisplayUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.data.news.NewsItemStore;
import com.belvalin.mvp.ui.main.newslist.presenter.action.FavoritePresenter;
import com.belvalin.R;

import de.greenrobot.event.EventBus;

public class FavoritePopup extends PopupWindow {
    View deleteLayout;
    NewsItem newsItem;
    Context context;
    View anchorView;
    /**
     * It is attached with a context and no view, and here it serves only for its network check and
     * favourite call.
     */
    private FavoritePresenter favoritePresenter = new FavoritePresenter();

    public FavoritePopup(Context context, View anchorView) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        initViews();
        this.favoritePresenter.attach(this.context, null);
    }

    /**
     * PopupWindow needs a non-null background drawable for outside touches to dismiss it on older
     * Android versions, hence the transparent one.
     */
    private void setupPopup(View popView, int width) {
        setContentView(popView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        View popView = LayoutInflater.from(this.context).inflate(R.layout.favorite_action_layout, null);
        // Captured before the tint below so that the dismiss listener restores exactly what the
        // anchor had.
        final Drawable originalBackground = this.anchorView.getBackground();
        this.anchorView.setBackgroundColor(this.context.getResources().getColor(R.color.color_f0f0f0));
        this.deleteLayout = popView.findViewById(R.id.delete_layout);
        setupPopup(popView, DisplayUtils.dp2px(this.context, 100.0f));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                FavoritePopup.this.anchorView.setBackgroundDrawable(originalBackground);
            }
        });
        TextView deleteView = (TextView) popView.findViewById(R.id.copy_comment_tv);
        deleteView.setText(R.string.remove);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The condition means no network and item liked; only then is the update event
                // posted and the stored row removed by url, while doFavorite runs in every case.
                if (!(FavoritePopup.this.favoritePresenter.hasNetwork() || !FavoritePopup.this.newsItem.liked)) {
                    FavoritePopup.this.postFavoriteEvent(FavoritePopup.this.newsItem, 5);
                    NewsItemStore.getDao().deleteById(FavoritePopup.this.newsItem.url);
                }
                FavoritePopup.this.favoritePresenter.doFavorite(FavoritePopup.this.newsItem, true);
                FavoritePopup.this.dismiss();
            }
        });
    }

    public void showAtAnchor() {
        int windowHeight = DisplayUtils.getScreenHeight(this.context);
        // Centres the popup horizontally on the anchor; for example, a 600px anchor and a 100dp
        // popup at density 2 give 300 - 100 = 200px.
        int offsetX = (this.anchorView.getMeasuredWidth() / 2) - (getWidth() / 2);
        // showAsDropDown measures from the anchor's bottom, so -yOffSet lifts the popup's top to
        // 25dp above the anchor's centre; a 200px anchor at density 2 gives 100 + 50 = 150px.
        int yOffSet = (this.anchorView.getMeasuredHeight() / 2) + DisplayUtils.dp2px(this.context, 25.0f);
        int[] pos = new int[2];
        this.anchorView.getLocationOnScreen(pos);
        // This is true when the anchor's centre, less 25dp, lies within the top bar's height of
        // the screen top. The popup then goes below the anchor unless less than 60dp remains
        // beneath it.
        if (Math.abs(pos[1]) + ((this.anchorView.getMeasuredHeight() / 2) - DisplayUtils.dp2px(this.context, 25.0f)) <= DisplayUtils.dp2px(this.context, DisplayUtils.getTopBarHeightDp(this.context))) {
            if (windowHeight - Math.abs(this.anchorView.getMeasuredHeight() + pos[1]) < DisplayUtils.dp2px(this.context, 60.0f)) {
                this.deleteLayout.setBackgroundResource(R.drawable.comment_tips_bg);
                showAsDropDown(this.anchorView, offsetX, -yOffSet);
                return;
            }
            this.deleteLayout.setBackgroundResource(R.drawable.comment_tip_down_bg);
            showAsDropDown(this.anchorView, offsetX, 0);
        } else if (windowHeight - Math.abs(pos[1]) < yOffSet) {
            this.deleteLayout.setBackgroundResource(R.drawable.comment_tips_bg);
            showAsDropDown(this.anchorView, offsetX, -(this.anchorView.getMeasuredHeight() + DisplayUtils.dp2px(this.context, 40.0f)));
        } else {
            this.deleteLayout.setBackgroundResource(R.drawable.comment_tips_bg);
            showAsDropDown(this.anchorView, offsetX, -yOffSet);
        }
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    protected void postFavoriteEvent(NewsItem newsItem, int changeType) {
        NewsUpdateEvent event = new NewsUpdateEvent(newsItem);
        event.type = changeType;
        EventBus.getDefault().post(event);
    }
}
