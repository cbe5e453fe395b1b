/*
 * A ListView that triggers load-more at the end of the list and supports a pull-down gesture to
 * dismiss. It registers itself as its own scroll listener and forwards every scroll callback to
 * the listener passed to the overridden setOnScrollListener. While scrolling at the end of the
 * list, it shows the footer progress bar and calls onLoadMore once, then ends the load when the
 * item count changes. A downward drag while the first child is at the top moves the view by 0.7 of
 * the finger travel. On release past a quarter of the usable screen height it calls the dismiss
 * listener; otherwise it animates back.
 */
package com.belvalin.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvalin.R;
import com.belvalin.listener.LoadMoreListener;
import com.brivotec.utils.ScreenUtils;

public class DetailLoadMoreListView extends ListView implements OnScrollListener {

	private LayoutInflater inflater;
	private RelativeLayout footerView;
	private OnScrollListener wrappedScrollListener;
	private LoadMoreListener loadMoreListener;
	private int scrollState;
	private boolean isLoadingMore = false;
	private int loadStartItemCount; // 开始加载更多时的条目总数
	private ProgressBar progressBar;
	private boolean loadMoreEnabled = true;
	private float downY; // 按下y坐标
	private float currentY; // 当前move y坐标
	private int pullThreshold; // 最小可拉出距离
	private int pullOffset; // 已拉出距离
	private DialogDismissListener dialogDismissListener;
	private boolean isPulling; // 是否在pull

	public DetailLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public DetailLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Example: a 1920 px screen with a 60 px status bar gives (1920 - 60) / 4 = 465 px to pull
		// before release dismisses.
		pullThreshold = (ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusBarHeight(context)) / 4;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (RelativeLayout) inflater.inflate(R.layout.d9, this, false);
		progressBar = (ProgressBar) footerView.findViewById(R.id.nm);
		addFooterView(footerView);
		// super is called because the overridden setOnScrollListener only stores a wrapped
		// listener and would not register this view.
		super.setOnScrollListener(this);
	}

	private void releasePull() {
		if (pullOffset >= pullThreshold) {
			if (dialogDismissListener != null)
				dialogDismissListener.onDismiss();
		} else {
			// The animation runs from the current offset back to 0 over 300 ms, and
			// PullAnimatorListener receives its update values.
			ValueAnimator animator = ValueAnimator.ofInt(pullOffset, 0);
			animator.setDuration(300);
			animator.start();
			animator.addUpdateListener(new PullAnimatorListener(this));
		}
	}

	private void updatePull() {
		// Example: a 100 px downward drag gives an offset of 70 px, which is applied directly as
		// the view's top.
		pullOffset = (int) ((currentY - downY) * 0.7f);
		setTop(pullOffset);
	}

	public void onLoadMore() {
		Log.d("LoadMoreListView", "onLoadMore");
		if (loadMoreListener != null)
			loadMoreListener.onLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 做我们自己的逻辑前, 先看看包装的Listener需不需要处理
		if (wrappedScrollListener != null)
			wrappedScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if (loadMoreListener != null) {
			// 条目总数变化说明本次加载已结束
			if (isLoadingMore && totalItemCount != loadStartItemCount) {
				isLoadingMore = false;
				progressBar.setVisibility(View.GONE);
			}

			// 因为对于一个屏幕就可以显示的列表, 不需要加更多, 也不需要显示加载更多组件
			if (visibleItemCount == totalItemCount) {
				progressBar.setVisibility(View.GONE);
				return;
			}

			// 是否到了列表末部
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

			// 开始加载更多, 下列条件需要满足
			// 1) 不在加载更多状态, 2) 已经处于列表末部, 3) 列表不是闲置状态
			// 4）现在加载更多是可用的
			if (!isLoadingMore && loadMore && scrollState != SCROLL_STATE_IDLE && loadMoreEnabled) {
				progressBar.setVisibility(View.VISIBLE);
				isLoadingMore = true;
				// The count is saved here so that a later onScroll with a different total ends
				// this load.
				loadStartItemCount = totalItemCount;
				onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {

		// 当滑动到达停止时, 强迫view重新绘制
		if (state == SCROLL_STATE_IDLE)
			view.invalidateViews();

		// onScroll reads this to require a non-idle state, so scroll callbacks from layout alone
		// cannot start a load.
		this.scrollState = state;

		// 做我们自己的逻辑前, 先看看包装的Listener需不需要处理
		if (wrappedScrollListener != null)
			wrappedScrollListener.onScrollStateChanged(view, state);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts true, so ACTION_DOWN and any action other than MOVE or UP are reported as
		// consumed without reaching super.
		boolean eat = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			currentY = ev.getRawY();
			// A pull needs downward travel from the recorded down point while the first child's
			// top is at 0; otherwise the event goes to the normal list scrolling.
			if (currentY - downY > 0 && getChildAt(0).getTop() == 0) {
				isPulling = true;
				updatePull();
			} else {
				isPulling = false;
				eat = super.onTouchEvent(ev);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (!isPulling) {
				eat = super.onTouchEvent(ev);
			} else {
				// A pull ends in releasePull instead of super, so the list does not also handle
				// the release as a tap or fling.
				releasePull();
			}
		}

		return eat;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setDialogDissMissListener(DialogDismissListener listener) {
		this.dialogDismissListener = listener;
	}

	public void setLoadMoreStates(boolean endNextState) {
		// While false, reaching the end still ends a running load but never starts a new one.
		loadMoreEnabled = endNextState;
	}

	public void setOnLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stores the listener; onScroll and onScrollStateChanged forward to it before running
		// their own logic.
		wrappedScrollListener = listener;
	}
}
