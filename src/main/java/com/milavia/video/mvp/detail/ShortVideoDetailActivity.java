/*
 * Shows a vertically paged list of short videos and plays the one that settles on screen. start
 * hands the feed to the activity as a sticky FeedParams event. onPrepare reads that event, clears
 * the sticky events and registers on EventBus, in that order. Each time scrolling settles, the
 * first fully visible item's video starts and the previous one is reset. More items are requested
 * near the end of the list. An impression is also recorded. Load-more requests go out as
 * NewsSection events, and results come back as NewsSection events that must match channelId and
 * feedIndex; other bus events remove items, update follow state or resume playback.
 */
package com.milavia.video.mvp.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.milavia.video.mvp.detail.base.VideoBaseActivity;
import com.milavia.video.mvp.detail.model.IndexHolder;
import com.milavia.video.mvp.detail.model.ItemSelector;
import com.milavia.video.mvp.detail.model.NewsSection;
import com.milavia.video.mvp.detail.holder.VideoViewHolder;
import com.milavia.video.mvp.detail.model.FeedParams;
import com.milavia.video.mvp.detail.stats.VideoAnalytics;
import com.gyf.barlibrary.ImmersionBar;
import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.bus.events.CelebrateEvent;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;
import com.belvalin.mvp.ui.main.updater.NewsListUpdater;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.impression.ImpressionDispatcher;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.mvp.BaseView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShortVideoDetailActivity extends VideoBaseActivity implements BaseView
{

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SwipyRefreshLayout refreshLayout;
	private VideoDetailAdapter adapter;
	/**
	 * Holder whose player was last started; it is reset before another holder takes over, paused
	 * in pauseAll and released in onDestroy.
	 */
	VideoViewHolder currentHolder;
	private String channelId = "";
	private ImageView coverImage;
	private FeedParams feedParams;
	private List<NewsItem> newsItems;
	private ProgressBar loadingBar;
	SharePresenter sharePresenter;
	/**
	 * Adapter position of the item being played; it starts from FeedParams and is the position
	 * used for impressions.
	 */
	private int currentPosition;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Captured in pauseCurrentVideo, so an index 9 selector resumes the video only if it was
	 * playing when paused.
	 */
	private boolean isVideoPlaying = false;
	/**
	 * Identifies the source feed: it is sent as the flag on load-more requests, required on their
	 * responses, and sent in IndexHolder events.
	 */
	private int feedIndex;
	private String lastPage = "";
	/**
	 * Set by loadMore and cleared only when a matching NewsSection response arrives; until then
	 * further load requests just stop the refresh spinner.
	 */
	private boolean isLoadingMore = false;

	private boolean isPaused = true;
	private boolean isMuted = false;

	private void loadMoreIfNeeded(int lastVisibleItem) {
		int size = (adapter != null && adapter.getItems() != null) ? adapter.getItems().size() : 0;
		// The load starts when the last visible position passes size - 3; with 10 items, positions
		// 8 and 9 trigger it (7 < 8). Lists of 3 or fewer items never load more from scrolling.
		if (size > 3 && size - 3 < lastVisibleItem && !isLoadingMore) {
			loadMore();
		}
	}

	public static void start(Context context, String lastPage, FeedParams mParams)
	{
		// The sticky post must come before startActivity so readFeedParams can fetch it; the
		// params travel through the bus, not through intent extras.
		EventBus.getDefault().postSticky(mParams);
		Intent intent = new Intent(context, ShortVideoDetailActivity.class);
		intent.putExtra("last_page", lastPage);
		context.startActivity(intent);
	}

	private void playIfVisible(final ItemSelector itemSelector)
	{
		// Posting defers the check and playback to a later main-loop turn, after the caller's
		// removal and notifyChanged have run.
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only selectors whose flag equals this activity's hashCode start playback.
				if (isFromThisPage(itemSelector))
				{
					Log.e("startPlayVideo", "autoPlayVideo");
					playCurrentVideo("detail");
				}
			}
		});
	}

	private void showShare(final CelebrateEvent mCelebrateEvent)
	{
		NewsListUpdater.updateItemsWithCallback(mCelebrateEvent, new NewsListUpdater.EmptyNewsCallback()
		{
			@Override
			public void onItemChanged(NewsActionDispatcher.NewsActionListener listener, NewsItem item, int position)
			{
				if (listener == null)
				{
					return;
				}
				if (item == null)
				{
					return;
				}
				RecyclerView.ViewHolder holder =listener.getViewHolder(position+1);
                if(holder instanceof VideoViewHolder){
                    ((VideoViewHolder)holder).updateFollowAndCover(mCelebrateEvent.followState);
                }
			}
		}, adapter);
	}


	private void playCurrentVideo(final String pageTag)
	{
		if ((layoutManager == null) || (adapter == null) || (recyclerView == null))
		{
			return;
		}
		// PagerSnapHelper leaves one page settled, so the first completely visible item is that
		// page; when none is fully visible the result is -1 and the bounds check returns.
		int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
		if ((position < 0) || (position >= this.adapter.getItemCount()))
		{
			return;
		}
		// Skips a restart only when the same position is already playing; a paused or stopped
		// video at that position is started again.
		if ((this.currentPosition == position) && (currentHolder != null) && (currentHolder.getPlayerView() != null)
				&& (currentHolder.getPlayerView().isPlaying()))
		{
			return;
		}
		this.currentPosition = position;
		RecyclerView.ViewHolder vholder = recyclerView.findViewHolderForAdapterPosition(this.currentPosition);
		if ((vholder instanceof VideoViewHolder))
		{
			if (currentHolder != null)
			{
				// Resetting the old holder first keeps two players from running at once.
				currentHolder.resetPlayback();
			}
			this.currentHolder = ((VideoViewHolder)vholder);
			// The runnable reads currentHolder when it runs, 50 ms later. If another switch
			// happens in between, the newer holder plays, and nothing plays once the activity is
			// finishing.
			mainHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					if (isFinishing())
						return;
					currentHolder.startPlay();
					VideoAnalytics.logPlayShortVideo(pageTag);
				}
			}, 50L);
		}
		// The event is sent whenever some holder exists, even if the holder at this position was
		// not a VideoViewHolder.
		if (currentHolder != null)
		{
			EventBus.getDefault().post(new IndexHolder(this.feedIndex, this.currentPosition));
		}
		reportCurrentItem();
	}

	private boolean isFromThisPage(ItemSelector itemSelector)
	{
		return (itemSelector != null) && (itemSelector.flag == hashCode());
	}

	private void bindViews()
	{
		recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
		refreshLayout = (SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
		loadingBar = (ProgressBar)findViewById(R.id.loading_progressbar);
		coverImage = (ImageView)findViewById(R.id.video_cover_imageview);
	}

	private void initShare()
	{
		sharePresenter = new SharePresenter();
		sharePresenter.attach(this, null);
	}

	private void registerEventBus()
	{
		// FeedParams has already been taken by readFeedParams at this point; onPrepare must keep
		// that order or the feed is lost.
		EventBus.getDefault().removeAllStickyEvents();
		EventBus.getDefault().register(this);
	}

	private void readFeedParams()
	{
		lastPage = getIntent().getStringExtra("last_page");
		feedParams = EventBus.getDefault().getStickyEvent(FeedParams.class);
		// Without params, the adapter stays empty, channelId stays "" and no load-more response
		// will match.
		if (feedParams == null)
		{
			Log.e("", "### FeedParams is null !");
			return;
		}
		this.feedIndex = feedParams.feedIndex;
		this.newsItems = feedParams.items;
		this.channelId = feedParams.channelId;
		currentPosition = feedParams.currentPosition;
		// Relies on onPrepare creating the adapter before this call.
		adapter.setTag(lastPage);
		adapter.setItems(newsItems);
	}

	private void setupRecyclerView()
	{
		layoutManager = new LinearLayoutManager(this)
		{
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state)
			{
				// Lays out 100 extra pixels beyond the screen so the neighbouring page is ready
				// before it scrolls in.
				return 100;
			}
		};
		recyclerView.setLayoutManager(this.layoutManager);
		recyclerView.setAdapter(adapter);
		if(currentPosition>0){
            recyclerView.scrollToPosition(currentPosition);
        }
		adapter.setListener(new ShortVideoDetailPresenter(this));
		// Snapping makes each fling stop on exactly one item, which playCurrentVideo relies on.
		new PagerSnapHelper().attachToRecyclerView(recyclerView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				// The idle state is reached once a drag or fling has settled.
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					Log.e("startPlayVideo", "SCROLL_STATE_IDLE");
					playCurrentVideo("detail");
					// Uses the last visible position, so the load-more check runs each time a page
					// settles.
					loadMoreIfNeeded(layoutManager.findLastVisibleItemPosition());
                    reportCurrentItem();
                    Analytics.getInstance().flushEvents();
                }
			}
		});
		SwipyRefreshLayout swipeLayout = this.refreshLayout;
		swipeLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		// The 40 dp trigger distance is converted to pixels; at density 3 this is 120 px.
		swipeLayout.setDistanceToTriggerSync((int)(40.0F * getResources().getDisplayMetrics().density));
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction)
			{
				if (direction == SwipyRefreshLayoutDirection.BOTTOM)
				{
					loadMore();
				}
			}
		});
	}

	private void scheduleAutoPlay()
	{
		// Auto-play runs only when the intent has no key_feed_id. The 100 ms delay leaves time for
		// the first layout, and the "list" tag marks this start apart from scroll-driven "detail"
		// plays.
		if (TextUtils.isEmpty(getIntent().getStringExtra("key_feed_id")))
		{
			this.mainHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					Log.e("startPlayVideo", "initWidgets");
					playCurrentVideo("list");
				}
			}, 100L);
		}
	}

	private void setupSharedElement()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}
		if ((this.feedParams != null) && (this.feedParams.getCover() != null))
		{
			postponeEnterTransition();
			ImageLoaderHelper.getInstance().displayWithOptions(this.feedParams.item.getFirstImageUrl(), this.coverImage, ImageOptions.getLoadingOptions());
			ViewCompat.setTransitionName(this.coverImage, this.feedParams.sourceTag);
			startPostponedEnterTransition();
		}
	}

	private void loadMore()
	{

		if(!isLoadingMore) {
			isLoadingMore = true;
			// The request is type 1 with this feed's flag; the response handler accepts only type
			// 2 results carrying the same flag.
			NewsSection section = new NewsSection(1, this.channelId, "detail");
			section.setFlag(this.feedIndex);
			EventBus.getDefault().post(section);
		}else{
            // A pull while a load is in flight only stops the spinner, so at most one request is
            // outstanding.
            if(refreshLayout!=null)
                refreshLayout.setRefreshing(false);
        }
	}



	private void pauseCurrentVideo()
	{
		if (currentHolder == null)
			return;
		if (currentHolder.getPlayerView() == null)
			return;

		// The state is recorded before pausing so a later index 9 selector knows whether to
		// resume.
		isVideoPlaying = currentHolder.getPlayerView().isPlaying();
		if ((currentHolder != null) && (isVideoPlaying) )
		{
			currentHolder.getPlayerView().pause();
		}
	}

	private void reportCurrentItem()
	{
		// currentPosition can point past the end after items are removed, so it is checked before
		// reading the item.
		if (currentPosition < 0 || currentPosition >= adapter.getItemCount())
		{
			return;
		}

		NewsItem item = (NewsItem)adapter.getItem(currentPosition);
		if (item != null)
		{
			ImpressionDispatcher.getInstance().recordImpression(item, currentPosition);
		}
	}

	private void pauseAll()
	{
		// Called from onPause; the holder view is hidden in addition to pausing, and onResume
		// makes it visible again.
		isPaused = true;

		pauseCurrentVideo();

		if(currentHolder != null){
			currentHolder.setVisibleKeepPosition(false);
		}
	}

	@Override
	protected void onPrepare()
	{
		// bindViews must run before setupRecyclerView, and the adapter must exist before
		// readFeedParams fills it.
		bindViews();
		initShare();
		ImmersionBar.with(this).transparentStatusBar().init();
		adapter = new VideoDetailAdapter();
		readFeedParams();
		registerEventBus();
		setupRecyclerView();
		scheduleAutoPlay();
		setupSharedElement();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.short_video_detail_layout;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// A tap outside the focused view hides the keyboard.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (ScreenUtils.isTouchOutside(getCurrentFocus(), event)))
		{
			ScreenUtils.hideKeyboard(this);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed()
	{
		this.overridePendingTransition(0, R.anim.base_slide_right_out);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ImmersionBar.with(this).destroy();
		if (adapter != null)
        {
            adapter.recycle();
        }
        // The current player is reset, stopped and destroyed here, since no other shown path
        // destroys it.
        if (currentHolder != null)
        {
            currentHolder.resetPlayback();
            if (currentHolder.getPlayerManager() != null){
                currentHolder.getPlayerManager().stopPlayback();
                currentHolder.getPlayerManager().destroyPlayer();
            }
        }
		EventBus.getDefault().unregister(this);
		// Passing null drops every pending post, including delayed play runnables, so none run
		// after destroy.
		mainHandler.removeCallbacksAndMessages(null);
	}

	public void onEventMainThread(ItemSelector itemSelector)
	{
		final int index = itemSelector.index;
		// Indexes 2 and 7 remove an item. Index 7 on the item being played finishes the activity
		// without removing it. Otherwise the item is removed and the next visible video is played.
		if ((index == 2) || (index == 7))
		{
			if (currentHolder != null && currentHolder.isSameItem(itemSelector.item))
			{
				currentHolder.resetPlayback();
				if (index == 7)
				{
					finish();
					return;
				}
			}
			adapter.removeItem(itemSelector.item);

			adapter.notifyChanged();
			// Removing the last item closes the screen instead of leaving an empty pager.
			if (adapter.getItemCount() == 0)
			{
				finish();
			}
			else
			{
				playIfVisible(itemSelector);
			}
		}

		if (index == 5 || index == 3|| index == 10 || index == 4 )
		{
			// With a listener, the selector handles the item itself; without one, the item at the
			// given position is removed from the adapter.
			if (itemSelector.listener != null)
			{
				itemSelector.select(itemSelector.item);
			}else
            {
                adapter.removeAt(itemSelector.position);
            }

		}

		if (index == 8 && itemSelector.listener != null)
		{
			itemSelector.listener.onSelected(itemSelector.item);
		}

		if(index == 9){
			// Resumes only a video that was playing at the last pause and is still paused now.
			if(isVideoPlaying && currentHolder != null && currentHolder.getPlayerView().isPaused() ){
				currentHolder.getPlayerView().resume();
			}
		}

	}

	public void onEventMainThread(NewsSection mNewsSection)
	{
	    if(mNewsSection.hasName(channelId) && mNewsSection.isMultiple()){
            // Only load-more results of type 2 that carry this feed's flag are handled
            if(mNewsSection.type == 2){
                if(!mNewsSection.hasFlag(feedIndex))
                    return;
            }else{
                return;
            }

	        // The spinner and the loading flag are reset before the empty check, so an empty
	        // response still ends the load.
	        if(refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }

            isLoadingMore = false;
            if(CollectionUtils.isEmpty(mNewsSection.newsItems))
                return;

            List resultList = CollectionUtils.excludeExisting(mNewsSection.newsItems, adapter.getItems());
            // New items are appended after the old end; with 10 items and 4 new ones, positions 10
            // to 13 are inserted and only that range is notified.
            int startPosition = adapter.getItems().size();
            adapter.getItems().addAll(resultList);
            adapter.notifyRangeInserted(startPosition , resultList.size());
        }
    }

	public void onEventMainThread(NewsUpdateEvent event)
	{
		if (1 == event.type)
		{
			// After a type 1 removal, the list is replayed 300 ms later from whichever item is
			// then first fully visible.
			adapter.removeItem(event.newsItem);
			adapter.notifyChanged();
			if (adapter.getItemCount() == 0){
                finish();
            }
            else{
                mainHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        playCurrentVideo("detail");
                    }
                }, 300L);
            }
		}
	}

	public void onEventMainThread(final CelebrateEvent mCelebrateEvent)
	{
		// For the video on screen, only type 1 updates it and the list-wide update is
		// skipped; events for other items go through showShare.
		if ((currentHolder != null) && (currentHolder.getNewsItem() != null)
				&& (currentHolder.getNewsItem().getMedia().id
						.equalsIgnoreCase(mCelebrateEvent.mediaId)))
		{
			if (mCelebrateEvent.type == 1)
			{
				currentHolder.updateFollowAndCover(mCelebrateEvent.followState);
			}
			return;
		}
		// Events for items other than the one on screen go to showShare, whatever their type.
		showShare(mCelebrateEvent);

	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// super.onPause runs first, then the video is paused and hidden.
		pauseAll();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isPaused = false;
		// Shows again the holder that pauseAll hid, passing the current mute flag.
		if(currentHolder != null){
			currentHolder.setVisible(true, isMuted);
		}

		ImmersionBar.with(this).transparentStatusBar().init();
	}



}
