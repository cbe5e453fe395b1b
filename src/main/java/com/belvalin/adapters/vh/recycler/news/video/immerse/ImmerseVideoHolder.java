/*
 * Full immersive video row built on VideoViewHolder. A static weak reference records the last
 * holder that started playing. play() detaches that previous holder before taking the slot, raises
 * the container, and hands dimming and next-row advance to an ImmerseHider made on the first bind.
 * The trigger field records whether playback came from a tap or from attaching, and
 * initPlayerListener copies it into the item's play mode. An attach in the foreground unmutes the
 * row and resumes from a position saved in the item's extras.
 */
package com.belvalin.adapters.vh.recycler.news.video.immerse;

import android.view.View;
import android.view.ViewGroup;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.actionbar.NewsActionBar;
import com.belvalin.adapters.actionbar.variants.CommentActionBar;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder;
import com.belvalin.app.startup.BackgroundKeeper;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.events.ImmerseActionEvent;
import com.belvalin.host.LanguageManager;
import com.belvalin.res.R;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public class ImmerseVideoHolder extends VideoViewHolder {
    private ImmerseHider autoHider;
    /**
     * Static, so every instance shares it; weak, so it does not keep a scrolled-away holder alive.
     */
    private static WeakReference<ImmerseVideoHolder> currentHolder;
    /**
     * Set to immerse_manual on a play tap and to immerse_auto on attach; initPlayerListener reads
     * it.
     */
    private String trigger = "immerse_auto";

    public ImmerseVideoHolder(View itemView) {
        super(itemView);
    }

    private void requestPlay() {
        // Skips when no holder was recorded, when its referent is gone, or when it is this holder,
        // so replaying the same row does not detach itself.
        if (currentHolder != null && currentHolder.get() != null && currentHolder.get() != this) {
            BaseVideoViewHolder holder = currentHolder.get();
            holder.onViewDetached(holder.itemView, holder.getProgress());
        }
    }

    @Override
    protected NewsActionBar createActionBarHelper() {
        return new CommentActionBar(itemView, this);
    }

    @Override
    protected void initPlayerListener() {
        super.initPlayerListener();
        newsItem.setPlayMode(trigger);
    }

    @Override
    public void triggerLoadingClick() {
        // With a supported locale the row just unmutes. Otherwise the loading view receives a
        // programmatic click.
        if (LanguageManager.getInstance().isLocaleSupported(getContext())) {
            unmute();
        }
        else {
            loadingView.performClick();
        }
    }

    @Override
    protected boolean shouldShowCover() {
        return false;
    }

    @Override
    protected void onPlayClick() {
        EventBus.getDefault().post(ImmerseActionEvent.ofPosition(boundPosition));
        // Set before the base click handling runs, so any initPlayerListener call after this point
        // stamps the manual mode.
        trigger = "immerse_manual";
        super.onPlayClick();
    }

    @Override
    protected void play() {
        // Must run before currentHolder is replaced. Afterwards the reference points at this
        // holder, and the previous holder would never be detached.
        requestPlay();
        currentHolder = new WeakReference<ImmerseVideoHolder>(this);
        // Raised to full alpha before playback, undoing the 0.5 that ImmerseHider.bind set.
        getPlayerContainerView().setAlpha(1.0f);
        super.play();
        autoHider.resetDim();
        autoHider.attachPlayerListeners(boundPosition);
    }

    @Override
    public void  bindItem(int position, NewsItem item) {
        super.bindItem(position, item);

        if (autoHider == null) {
            autoHider = new ImmerseHider(this);
        }
        autoHider.bind(newsItem);
        mediaHelper.refreshTextColor();
    }

    @Override
    public void onViewAttached(View root, int visibleCount) {
        super.onViewAttached(root, visibleCount);

        // An attach in the background, or while the player manager reports playback, leaves
        // trigger, audio and position unchanged.
        if (!BackgroundKeeper.inForeground) {
            return;
        }

        if (getPlayerManager().isPlayerPlaying()) {
            return;
        }

        trigger = "immerse_auto";
        unmute();
        long pos = newsItem.extras.getLong("video_poistion");
        // Only a positive saved position causes a seek.
        if (pos > 0) {
            player.seekTo(pos);
        }
    }

    @Override
    protected void onPlayerReset() {
    }

    @Override
    protected ViewGroup.MarginLayoutParams computeLayoutParams(ImageItem coverSize) {
        ViewGroup.MarginLayoutParams result = super.computeLayoutParams(coverSize);
        // Keeps the base layout params and adds a 10 dp top margin.
        result.topMargin = ScreenUtils.dp2px(getContext(), 10);
        return result;
    }

    @Override
    public  void onViewDetached(View root, int visibleCount) {
        autoHider.cancelDim();
        super.onViewDetached(root, visibleCount);
    }

    @Override
    public void setTitleRead(boolean read) {
        // The read argument is ignored, and the title always gets the read colour.
        titleView.setTextColor(getContext().getResources().getColor(R.color.news_title_readed_textcolor));
    }

}
