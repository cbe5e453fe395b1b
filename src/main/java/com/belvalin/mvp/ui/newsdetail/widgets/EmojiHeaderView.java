/*
 * Shows a four-choice emoji reaction bar (happy, angry, sad, shocked) for one news item.
 * bindNewsItem loads the counts and restores the user's earlier choice. A tap or selection
 * disables all four views, then asks the presenter to cancel when the tapped emoji is already
 * chosen, or to post it otherwise. The presenter answers through onEmojiPostResult and
 * onEmojiCancelResult, which re-enable the views. On success they record the choice, copy the
 * counts back into the item, persist it and broadcast a NewsEvent; on failure they show a toast
 * and restore the earlier checked state. The bar starts hidden.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.R;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsEvent;
import com.belvalin.mvp.ui.comments.EmojiType;
import com.belvalin.mvp.ui.comments.presenter.EmojiCommentPresenter;
import com.belvalin.mvp.ui.comments.views.EmojiActionListener;
import com.belvalin.mvp.ui.newsdetail.utils.EmojiDrawables;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.widgets.EmojiClickListener;
import com.belvalin.widgets.EmojiStatusListener;
import com.belvalin.widgets.EmojiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EmojiHeaderView extends LinearLayout implements EmojiActionListener, EmojiClickListener, EmojiStatusListener {
    /**
     * The user's current reaction; null means none. It is set only after the presenter confirms a
     * post, and cleared only after it confirms a cancel.
     */
    private EmojiType selectedEmoji;
    private EmojiView sadView;
    private EmojiView angryView;
    private EmojiView shockedView;
    private EmojiView happyView;
    /**
     * Holds the same four views in a fixed order (happy, angry, sad, shocked) so they can be
     * enabled or deselected together.
     */
    private List emojiViews = new ArrayList();
    private NewsItem newsItem;
    private EmojiCommentPresenter presenter;

    public EmojiHeaderView(Context context) {
        this(context, null);
    }

    /**
     * Attaches the presenter at once, so results can arrive any time after construction; the owner
     * must call detachPresenter to release it.
     */
    public EmojiHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
        this.presenter = new EmojiCommentPresenter();
        this.presenter.attach(context, this);
    }

    /**
     * Deselects every view whose id differs from checkedId; the inner do-while skips the match.
     * For example, checkedId = n2 deselects happy, sad and shocked and leaves angry untouched.
     */
    private void resetOtherEmojis(int checkedId) {
        Iterator iterator = this.emojiViews.iterator();

        while(true) {
            EmojiView view;
            do {
                if(!iterator.hasNext()) {
                    return;
                }
                view = (EmojiView)iterator.next();
            } while(view.getId() == checkedId);

            view.deselect();
        }
    }

    private void initViews(Context context) {
        // 1 is LinearLayout.VERTICAL.
        this.setOrientation(1);
        inflate(context, R.layout.d2, this);
        this.happyView = (EmojiView)this.findViewById(R.id.n1);
        this.angryView = (EmojiView)this.findViewById(R.id.n2);
        this.sadView = (EmojiView)this.findViewById(R.id.n3);
        this.shockedView = (EmojiView)this.findViewById(R.id.n4);
        // Drawable indices 0 to 3 go to happy, angry, sad and shocked, in the same order the views
        // are added to emojiViews below.
        this.happyView.setDrawable(EmojiDrawables.getDrawable(0), EmojiDrawables.getCheckedDrawable(0));
        this.angryView.setDrawable(EmojiDrawables.getDrawable(1), EmojiDrawables.getCheckedDrawable(1));
        this.sadView.setDrawable(EmojiDrawables.getDrawable(2), EmojiDrawables.getCheckedDrawable(2));
        this.shockedView.setDrawable(EmojiDrawables.getDrawable(3), EmojiDrawables.getCheckedDrawable(3));
        this.happyView.setEmojiText(context.getString(R.string.c0));
        this.angryView.setEmojiText(context.getString(R.string.bz));
        this.sadView.setEmojiText(context.getString(R.string.c1));
        this.shockedView.setEmojiText(context.getString(R.string.c2));
        // Each view reports both clicks and status changes back to this object.
        this.happyView.setOnEmojiListener(this, this);
        this.angryView.setOnEmojiListener(this, this);
        this.sadView.setOnEmojiListener(this, this);
        this.shockedView.setOnEmojiListener(this, this);
        this.emojiViews.add(this.happyView);
        this.emojiViews.add(this.angryView);
        this.emojiViews.add(this.sadView);
        this.emojiViews.add(this.shockedView);
        // 8 is View.GONE, so the bar takes no space until made visible.
        this.setVisibility(8);
    }

    /**
     * Compares by getValue. With HAPPY already chosen, tapping HAPPY cancels it, while tapping SAD
     * posts SAD and logs an analytics event; only posts are logged. Requires a bound newsItem.
     */
    private void toggleEmojiComment(EmojiType type) {
        if(this.selectedEmoji != null && this.selectedEmoji.getValue().equals(type.getValue())) {
            this.presenter.cancelEmojiComment(this.newsItem, type);
        } else {
            this.presenter.postEmojiComment(this.newsItem, type);
            this.logEmojiComment(type);
        }

    }

    /**
     * resetOthers is passed straight through to the target view; a type outside the four cases
     * changes nothing.
     */
    private void setEmojiStatus(EmojiType type, boolean selected, boolean resetOthers) {
        switch(type) {
            case HAPPY:
                this.happyView.setEmojiStatus(selected, resetOthers);
                break;
            case ANGRY:
                this.angryView.setEmojiStatus(selected, resetOthers);
                break;
            case SAD:
                this.sadView.setEmojiStatus(selected, resetOthers);
                break;
            case SHOCKED:
                this.shockedView.setEmojiStatus(selected, resetOthers);
        }

    }

    private void playAnimation(EmojiView selectedView) {
        selectedView.playAnimation();
    }

    public void detachPresenter() {
        if(this.presenter != null) {
            this.presenter.detach();
        }

    }

    /**
     * An empty value or the literal "null" in any case means no earlier choice. The value is
     * upper-cased before Enum.valueOf, so "happy" maps to HAPPY, and a name that is not an
     * EmojiType constant throws IllegalArgumentException.
     */
    private void restoreSelectedEmoji() {
        if(!TextUtils.isEmpty(this.newsItem.userEmoji) && !this.newsItem.userEmoji.equalsIgnoreCase("null")) {
            this.selectedEmoji = EmojiType.valueOf(this.newsItem.userEmoji.toUpperCase());
            if(this.selectedEmoji != null) {
                this.setEmojiStatus(this.selectedEmoji, true, false);
            }
        }

    }

    private void animateEmoji(EmojiType type) {
        switch(type) {
            case HAPPY:
                this.playAnimation(this.happyView);
                break;
            case ANGRY:
                this.playAnimation(this.angryView);
                break;
            case SAD:
                this.playAnimation(this.sadView);
                break;
            case SHOCKED:
                this.playAnimation(this.shockedView);
        }

    }

    /**
     * Callers set selectedEmoji first, because it is written into the item here, with "" for no
     * choice. The counts come from what the four views now show, are stored through the presenter,
     * and are then broadcast as a NewsEvent.
     */
    private void saveEmojiCounts() {
        this.newsItem.userEmoji = this.selectedEmoji == null?"":this.selectedEmoji.getValue();
        this.newsItem.angryCount = this.angryView.getEmojiCount();
        this.newsItem.happyCount = this.happyView.getEmojiCount();
        this.newsItem.sadCount = this.sadView.getEmojiCount();
        this.newsItem.shockedCount = this.shockedView.getEmojiCount();
        this.presenter.updateEomjiCount(this.newsItem);
        NewsEvent event = NewsEvent.create(this.newsItem, 12);
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    private void logEmojiComment(EmojiType type) {
        HashMap data = new HashMap();
        data.put("emoji", type.getValue());
        com.flurry.android.FlurryAgent.logEvent("emoji_comment", data);
    }

    /**
     * Counts are pushed to the views before the selection is restored, and the selection is
     * applied with resetOthers false.
     */
    public void bindNewsItem(NewsItem item) {
        this.newsItem = item;
        this.happyView.setEmojiCount(item.happyCount);
        this.angryView.setEmojiCount(item.angryCount);
        this.sadView.setEmojiCount(item.sadCount);
        this.shockedView.setEmojiCount(item.shockedCount);
        this.restoreSelectedEmoji();
    }

    /**
     * Re-enables the views whatever the outcome. A failed cancel leaves selectedEmoji unchanged
     * and re-checks it.
     */
    @Override
    public void onEmojiCancelResult(EmojiType type, boolean succ) {
        this.setEmojiEnablity(true);
        if(succ) {
            this.selectedEmoji = null;
            this.saveEmojiCounts();
        } else {
            this.showCancelErrorToast();
            this.updateEmojiStatus(this.selectedEmoji, true);
        }

    }

    private void updateEmojiStatus(EmojiType type, boolean succ) {
        this.setEmojiStatus(type, succ, true);
    }

    /**
     * On failure the tapped view is unchecked and any earlier choice is re-checked. For example,
     * with SAD chosen, a failed ANGRY post leaves ANGRY unchecked and SAD checked again. On
     * success the animation plays before the counts are saved.
     */
    @Override
    public void onEmojiPostResult(EmojiType type, boolean succ) {
        this.setEmojiEnablity(true);
        if(succ) {
            this.animateEmoji(type);
            this.selectedEmoji = type;
            this.saveEmojiCounts();
        } else {
            this.showPostErrorToast();
            this.updateEmojiStatus(type, false);
            if(this.selectedEmoji != null) {
                this.updateEmojiStatus(this.selectedEmoji, true);
            }
        }

    }

    /**
     * The message depends on connectivity: the offline message R.string.ed is shared with the
     * cancel toast, and a separate post-failure message is shown when online.
     */
    private void showPostErrorToast() {
        boolean connected = ScreenUtils.isNetworkConnected(this.getContext());
        int resId = connected?R.string.c8:R.string.ed;
        ToastUtils.show(this.getContext(), resId);
    }

    private void showCancelErrorToast() {
        boolean connected = ScreenUtils.isNetworkConnected(this.getContext());
        int resId = connected?R.string.c7:R.string.ed;
        ToastUtils.show(this.getContext(), resId);
    }

    /**
     * Disabling every view while a request is pending keeps a second tap from starting another
     * request before the result arrives.
     */
    private void setEmojiEnablity(boolean enability) {
        Iterator iterator = this.emojiViews.iterator();

        while(iterator.hasNext()) {
            EmojiView emojiView = (EmojiView)iterator.next();
            emojiView.setEnabled(enability);
        }

    }

    /**
     * Unlike onEmojiClicked, this path deselects every other view before toggling, so only the
     * tapped emoji stays checked.
     */
    @Override
    public void onEmojiSelected(View v) {
        this.setEmojiEnablity(false);
        int dstId = v.getId();
        this.resetOtherEmojis(dstId);
        switch(dstId) {
            case R.id.n1:
                this.toggleEmojiComment(EmojiType.HAPPY);
                break;
            case R.id.n2:
                this.toggleEmojiComment(EmojiType.ANGRY);
                break;
            case R.id.n3:
                this.toggleEmojiComment(EmojiType.SAD);
                break;
            case R.id.n4:
                this.toggleEmojiComment(EmojiType.SHOCKED);
        }

    }

    @Override
    public void onEmojiClicked(View v) {
        this.setEmojiEnablity(false);
        switch(v.getId()) {
            case R.id.n1:
                this.toggleEmojiComment(EmojiType.HAPPY);
                break;
            case R.id.n2:
                this.toggleEmojiComment(EmojiType.ANGRY);
                break;
            case R.id.n3:
                this.toggleEmojiComment(EmojiType.SAD);
                break;
            case R.id.n4:
                this.toggleEmojiComment(EmojiType.SHOCKED);
        }

    }
}
