/*
 * A single-list video tab built on VideoCategoryNewsFragment, with a collapsing title bar and a
 * publish button. initData sets videoBottomTab and the category before the base setup. Scroll
 * deltas add up, and a net 200 px down hides the title bar while a net 200 px up shows it; new
 * data and scrollToTop also bring it back. Upload events insert an item through the presenter. A
 * type-1 ContentEvent carrying a message shows a toast, clears the list and reloads from index 0.
 * When the publish dialog is shown, the first autoplay task is cancelled, and when it is
 * dismissed, autoplay is scheduled again.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.gallerypicker.event.UploadEvent;
import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoCategoryNewsFragment;
import com.belvalin.mvp.ui.main.newslist.presenter2.VideoPresenter;
import com.belvalin.R;

public class VideoBottomSingleTabFragment extends VideoCategoryNewsFragment implements VideoTab {
    /**
     * Title height in pixels, read in initTitleBar; both animations move the height to or from
     * this value.
     */
    private int actionBarHeight;
    /**
     * Sum of dy since the last show or hide.
     */
    private int scrollOffset = 0;
    /**
     * Lets show and hide act only when the state actually changes.
     */
    private boolean titleHidden = false;
    private final PublishButtonHelper publishHelper = new PublishButtonHelper();
    protected TextView titleView;
    protected View dividerView;

    /**
     * Does nothing without a root view. Tapping the title smoothly scrolls the list to the top.
     */
    private void initTitleBar() {
        if (rootView == null) return;
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.video);
        }

        dividerView = rootView.findViewById(R.id.title_divide);
        if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }

        actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height_44dp);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Over 300 ms, translationY returns to 0 while the alpha and height of the title and the
     * publish button grow with the animated fraction; with a 132 px bar, a fraction of 0.5 gives a
     * height of 66. The flag flips at once, so another call during the animation is ignored.
     */
    private void showTitleBar() {
        if (titleHidden) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(titleView, "translationY", new float[]{0.0F});
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float fraction = valueAnimator.getAnimatedFraction();
                    titleView.setAlpha(fraction);
                    publishHelper.getPublishButton().setAlpha(fraction);
                    int height = (int) (actionBarHeight * fraction);
                    setViewHeight(titleView, height);
                    setViewHeight(publishHelper.getPublishButton(), height);
                }
            });
            objectAnimator.setDuration(300).start();
            titleHidden = false;
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse of showTitleBar: translationY goes to minus the bar height and the heights
     * shrink to 0, so with a 132 px bar a fraction of 0.25 gives 99. Alpha is left alone here and
     * restored by showTitleBar.
     */
    private void hideTitleBar() {
        if (!titleHidden) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(titleView, "translationY", new float[]{-actionBarHeight});
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float fraction = valueAnimator.getAnimatedFraction();
                    int height = (int) (actionBarHeight * (1.0F - fraction));
                    setViewHeight(titleView, height);
                    setViewHeight(publishHelper.getPublishButton(), height);
                }
            });
            objectAnimator.setDuration(300).start();
            titleHidden = true;
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Views with no layout params are left untouched.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * An empty result is ignored. Otherwise the method shows a toast, resets the title, checks the
     * publish button again, and clears the list before reloading from index 0.
     */
    private void handleUploadResult(String result) {
        if (TextUtils.isEmpty(result)) return;
        ToastUtils.showToast(getActivity(), result);
        if (titleView != null) {
            titleView.setText(R.string.video);
        }
        publishHelper.updatePublishVisibility(getActivity());
        adapter.clear();
        scrollToTop();
        refreshData(0);
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        showTitleBar();
    }

    @Override
    protected String getCategory() {
        return "video";
    }

    /**
     * A null adapter, null items or zero items all count as empty.
     */
    @Override
    public boolean isEmptyList() {
        return adapter == null || (adapter.getItems() == null || adapter.getItems().size() <= 0);
    }

    @Override
    protected boolean isAutoPlayEnabled() {
        return true;
    }

    @Override
    protected void putItemExtras(Bundle arguments, NewsItem item) {
        super.putItemExtras(arguments, item);
        // Marks detail-page arguments as coming from the video tab.
        arguments.putBoolean("from_tab_video", true);
    }

    /**
     * Opposite scroll directions cancel out: dy 120 then 90 sums to 210, which hides the bar and
     * resets the sum to 0, while 150 down then 100 up leaves 50 and changes nothing.
     */
    @Override
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollOffset += dy;
        if (scrollOffset > 200) {
            hideTitleBar();
            scrollOffset = 0;
        }
        if (scrollOffset < -200) {
            showTitleBar();
            scrollOffset = 0;
        }
    }

    @Override
    protected void initViews(View rootView) {
        // The base setup runs first so that rootView and recyclerView exist before the title bar
        // and publish helper use them.
        super.initViews(rootView);
        initTitleBar();
        publishHelper.init(rootView, getActivity());
        publishHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                scheduleAutoPlay();
            }
        });
        publishHelper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                cancelPlayFirstTask();
            }
        });
    }

    @Override
    public void onUserChanged(User user) {
        // Any user change retries a publish that was waiting on login.
        publishHelper.resumePendingPublish(getActivity());
    }

    @Override
    public void selectChannel(String channelCode) {

    }

    @Override
    protected void initData() {
        // Set before the base initData runs so that they are already in place for it.
        videoBottomTab = true;
        category = "rec";
        super.initData();
    }

    @Override
    public void onIndexChanged(int index) {
        refreshData(index);
    }

    public void onEventMainThread(UploadEvent event) {
        ((VideoPresenter) presenter).insertUploadItem(event, getCategory());
    }

    @Override
    public void onEventMainThread(ContentEvent event) {
        // Only type 1 is handled; every other type is ignored.
        if (event.type == 1) {
            handleUploadResult(event.message);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        publishHelper.onVisibilityChanged(hidden);
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // Showing the bar after scrolling keeps the title visible at the top of the list.
        showTitleBar();
    }
}
