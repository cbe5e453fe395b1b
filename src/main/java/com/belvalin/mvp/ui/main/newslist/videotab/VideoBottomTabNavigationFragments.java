/*
 * A paged video tab: a ViewPager of VideoTabPagerAdapter pages under a tab strip, filled from
 * VideoTabConfig's categories, plus a publish button. Choosing a tab updates ChannelManager and
 * posts a TabChangeEvent. Tapping the selected tab again refreshes the current page using the
 * selected channel code. Index changes, hidden-state changes and the publish dialog's show and
 * dismiss are forwarded to whatever page the adapter reports as current.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.brivotec.ui.widgets.indicator.PagerSlidingTabStrip;
import com.brivotec.ui.widgets.indicator.TextProvider;
import com.brivotec.ui.widgets.viewpager.HackyViewPager;
import com.belvalin.beans.ChannelItem;
import com.belvalin.bus.events.TabChangeEvent;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.config.VideoTabConfig;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribedMediasFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoCategoryNewsFragment;
import com.belvalin.mvp.ui.main.newslist.utils.VideoAnimationQueue;
import com.belvalin.R;
import com.belvalin.support.ChannelIndexer;
import com.belvalin.support.ChannelManager;
import com.belvalin.support.page.PageSelectHelper;

import java.util.ArrayList;

public class VideoBottomTabNavigationFragments extends BaseFragment implements VideoTab {
    private PagerSlidingTabStrip tabStrip;
    private HackyViewPager viewPager = null;
    private final ArrayList<ChannelItem> channels = new ArrayList<>();
    private ChannelPagerAdapter pagerAdapter = null;
    private PublishButtonHelper publishHelper = new PublishButtonHelper();

    /**
     * The local category is skipped while the stored city key is empty. Otherwise a
     * NewsListFragment page gets refreshCategory, a SubscribedMediasFragment page gets
     * autoRefreshIfNeeded, and any other page gets nothing.
     */
    private void refreshFragment(String category) {
        if ("local".equals(category) && "".equals(AutoLocationPrefs.getInstance().getCityKey())) {
            return;
        }
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() instanceof NewsListFragment) {
                ((NewsListFragment) pagerAdapter.getCurrentFragment()).refreshCategory(category);
            } else if (pagerAdapter.getCurrentFragment() instanceof SubscribedMediasFragment) {
                ((SubscribedMediasFragment) pagerAdapter.getCurrentFragment()).autoRefreshIfNeeded();
            }
        }
    }

    /**
     * Below JELLY_BEAN_MR1 the pages go into this fragment's own manager; from then on they go
     * into the child manager, scoped to this fragment.
     */
    private FragmentManager getPageFragmentManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getFragmentManager();
        } else {
            return getChildFragmentManager();
        }
    }

    @Override
    public boolean isEmptyList() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_bottom_tab_category_layout;
    }

    @Override
    public void onUserChanged(User user) {
        publishHelper.resumePendingPublish(getActivity());
    }

    @Override
    public void selectChannel(String channelCode) {
        // The adapter must already exist, since initViews creates it; -1 means no channel matched,
        // and the page stays as it is.
        int index = ChannelIndexer.indexOf(pagerAdapter.getChannels(), channelCode);
        if (index != -1) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void initViews() {
        viewPager = (HackyViewPager) findChildView(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findChildView(R.id.indicator);
        // Every page change made in the pager is reported to PageSelectHelper with the host
        // activity.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PageSelectHelper.onPageSelected(VideoBottomTabNavigationFragments.this.getActivity());
            }
        });

        tabStrip.setTextProvider(new TextProvider() {
            @Override
            public int getInactiveColor() {
                return Color.BLACK;
            }

            @Override
            public int getActiveColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public int getIndicatorColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public void onTabReselected(int pos) {
                // Reselection reads ChannelManager's selected code rather than using pos.
                String selectedCode = ChannelManager.getInstance().getSelectedChannelCode();
                if (!TextUtils.isEmpty(selectedCode)) {
                    refreshFragment(selectedCode);
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the selected index before posting the event, so listeners that react to
                // it see the new channel.
                ChannelManager.getInstance().selectChannel(position);
                de.greenrobot.event.EventBus.getDefault().post(new TabChangeEvent(0));
            }
        });
        // The adapter uses the manager chosen above, and the pager opens on page 0.
        pagerAdapter = new VideoTabPagerAdapter(getPageFragmentManager());
        pagerAdapter.getChannels().addAll(VideoTabConfig.getInstance().getVideoCategories());
        pagerAdapter.setChannels(channels);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        publishHelper.init(rootView, getActivity());
        publishHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The current page is looked up when the event fires; a page that is not a video
                // list gets no autoplay call.
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof VideoCategoryNewsFragment) {
                    ((VideoCategoryNewsFragment) fragment).scheduleAutoPlay();
                }
            }
        });
        publishHelper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof VideoCategoryNewsFragment) {
                    ((VideoCategoryNewsFragment) fragment).cancelPlayFirstTask();
                }
            }
        });
    }

    @Override
    public void onIndexChanged(int index) {
        setCurrentCategory(index);
    }

    /**
     * Reaches only a current page that is a VideoCategoryNewsFragment, and does nothing before the
     * adapter exists.
     */
    public void setCurrentCategory(int index) {
        if (pagerAdapter != null) {
            Fragment f = pagerAdapter.getCurrentFragment();
            if (f != null && f instanceof VideoCategoryNewsFragment) {
                ((VideoCategoryNewsFragment) f).refreshData(index);
            }
        }
    }

    @Override
    public void refreshCategory(String category) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        publishHelper.onVisibilityChanged(hidden);
        // Pending video animations are flushed when the tab is hidden.
        if (hidden) {
            VideoAnimationQueue.flushPending();
        }
        // The hidden state is passed on by hand so that the current page also reacts when the tab
        // is hidden or shown.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHiddenChanged(hidden);
        }
    }
}
