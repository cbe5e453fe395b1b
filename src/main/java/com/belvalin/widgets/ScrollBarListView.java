/*
 * Extends the load-more list with a floating panel that moves along its right edge to follow the
 * scroll position, and fades in and out with the system scroll bars. Each onScroll above the item
 * threshold runs updateScrollBar. It estimates how far the content has scrolled from cached row
 * heights, maps that onto the free track height and lays the panel out there. The panel is
 * inflated but never added as a child, so onMeasure, onLayout and dispatchDraw measure, place and
 * draw it by hand. awakenScrollBars shows the panel and schedules a delayed hide; the list also
 * counts idle scroll states and records touch-up points.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView implementation with a panel scrolling with the list.
 */
public class ScrollBarListView extends LoadMoreListView {

	/**
	 * Shared by all instances and reset by every constructor; it is the per-item height added to
	 * the range estimate when exactly two row heights are cached.
	 */
	private static int scrollUnit;

	/**
	 * Never added as a child view; while null, every panel step is skipped.
	 */
	private View scrollBarPanel = null;
	/**
	 * Read from the panel's measurement on the first update and then cached; 0 means not read yet.
	 */
	private int panelHeight;
	/**
	 * Panel top in pixels inside the list, capped at trackLength.
	 */
	private int panelOffset = 0;
	private Animation inAnimation = null;
	private Animation outAnimation = null;
	/**
	 * Posts hidePanelTask on the thread that created the view.
	 */
	private final Handler handler = new Handler();

	/**
	 * View-relative points of each ACTION_UP dispatched to this list, appended in order and never
	 * cleared here.
	 */
	private List<Point> touchUpRecords = new ArrayList<>();

	/**
	 * First visible position at the previous update, compared with the new one to tell forward
	 * scrolling from backward scrolling.
	 */
	private int lastFirstVisible;
	/**
	 * Summed height of the rows above the first visible row, changed by whole row heights; divider
	 * heights are added separately.
	 */
	private int offsetY;
	/**
	 * Height the first visible row had at the last update, added to offsetY once that row scrolls
	 * off; starts at -1 and is clamped to 0 once a child exists.
	 */
	private int lastChildHeight;
	/**
	 * Maps each position to its last observed row height; filled as rows appear and used both for
	 * skipped rows and for the range estimate.
	 */
	private SparseIntArray childHeights;
	/**
	 * Estimated total scrollable pixels: estimated content height minus the list's own height.
	 */
	private int scrollRange;
	/**
	 * List height minus panel height, the distance the panel can travel; computed once.
	 */
	private int trackLength;
	/**
	 * Estimated pixels scrolled from the top of the content.
	 */
	private int scrollY;

	// task that hides the scroll bar panel after a delay
	private final Runnable hidePanelTask = new Runnable() {
		@Override
		public void run() {
			// The panel is hidden only through the out animation, whose end listener sets it GONE;
			// with no out animation it stays visible.
			if (outAnimation != null)
				scrollBarPanel.startAnimation(outAnimation);
		}
	};
	/**
	 * Number of transitions into the idle scroll state.
	 */
	private int scrollTime;
	/**
	 * Lists with this many items or fewer leave the panel where it is; at 0, any non-empty list
	 * moves it.
	 */
	private int scrollThreshold;

	public ScrollBarListView(Context context) {
		this(context, null);
	}

	public ScrollBarListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ScrollBarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		lastChildHeight = -1;
		scrollThreshold = 0;
		childHeights = new SparseIntArray();

		scrollUnit = ScreenUtils.dpToPx(context, 106.0F);
		readAttributes(context, attrs);
	}

	/**
	 * Load and initialize attributes defined in a XML resource.
	 */
	private void readAttributes(Context context, AttributeSet attributes) {
		TypedArray typedArray = context.obtainStyledAttributes(attributes,
				R.styleable.ScrollBarListView);
		// The -1 default marks that no panel attribute was given, which is checked below.
		int panel = typedArray.getResourceId(
				R.styleable.ScrollBarListView_scrollBarPanel, -1);
		int panelInAnimation = typedArray.getResourceId(
				R.styleable.ScrollBarListView_scrollBarPanelInAnimation,
				R.anim.scrollbar_in_animation); // provide default animations
		int panelOutAnimation = typedArray.getResourceId(
				R.styleable.ScrollBarListView_scrollBarPanelOutAnimation,
				R.anim.scrollbar_out_animation);
		typedArray.recycle();

		if (panel != -1) {
			setScrollBarPanel(panel);
		}

		// the out animation uses the default scroll bar fade duration
		int defaultDuration = ViewConfiguration.getScrollBarFadeDuration();

		if (panelInAnimation > 0) {
			inAnimation = AnimationUtils
					.loadAnimation(getContext(), panelInAnimation);
		}
		if (panelOutAnimation > 0) {
			outAnimation = AnimationUtils.loadAnimation(getContext(),
					panelOutAnimation);
			// Replaces the resource's own duration, so the panel fades with the system scroll
			// bars.
			outAnimation.setDuration(defaultDuration);
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Setting GONE here lets the next awakenScrollBars call see GONE and play the
					// in animation again.
					if (scrollBarPanel != null)
						scrollBarPanel.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Update the panel position as well as its offset according to the current
	 * scrolling position.
	 */
	private void updateScrollBar(int totalItemCount) {
		int firstVisibleIndex = getFirstVisiblePosition();
		final int base = getFirstVisiblePosition();

		// Refreshes the cached height of each visible row; the child index is the position minus
		// the first visible position.
		for(int i = base; i <= this.getLastVisiblePosition(); i++){
			if (childHeights.indexOfKey(i) < 0
					|| getChildAt(i - base).getHeight() != childHeights.get(i))
				childHeights.put(i, getChildAt(i - base).getHeight());

		}
		View child = getChildAt(0);
		// With no children, offsetY and scrollY keep their old values and only the range and panel
		// position are recomputed.
		if (child != null) {
			// Example: moving from first row 3 to first row 5 adds row 4's cached height (or the
			// current first row's height if row 4 is uncached) plus lastChildHeight, which is row
			// 3's height.
			if (lastFirstVisible < firstVisibleIndex) {
				int itemsHeight = 0;
				if (firstVisibleIndex - lastFirstVisible != 1) {
					for(int i = firstVisibleIndex - 1 ; i > lastFirstVisible; i--){
						itemsHeight += childHeights.indexOfKey(i) >= 0 ? childHeights.get(i) : child.getHeight();
					}
				}
				offsetY += (itemsHeight + lastChildHeight);

				lastChildHeight = child.getHeight();
			} else if (firstVisibleIndex < lastFirstVisible) {
				int itemsHeight = 0;
				if (lastFirstVisible - firstVisibleIndex != 1) {
					for (int i = lastFirstVisible - 1; i > firstVisibleIndex; i--) {
						itemsHeight += childHeights.indexOfKey(i) >= 0 ? childHeights.get(i) : child.getHeight();
					}
				}
				offsetY -= (itemsHeight + child.getHeight());
				lastChildHeight = child.getHeight();
			} else if (firstVisibleIndex == 0) {
				lastChildHeight = child.getHeight();
				offsetY = 0;
			}
			if (lastChildHeight < 0) {
				lastChildHeight = 0;
			}
			// Example: padding 0, offsetY 300, first row 3, divider 2, child top -40 gives 300 + 6
			// + 40 = 346.
			scrollY = getPaddingTop() + offsetY + (firstVisibleIndex * this.getDividerHeight()) - child.getTop();
			lastFirstVisible = firstVisibleIndex;
		}

		if (panelHeight == 0) {
			panelHeight = scrollBarPanel.getMeasuredHeight();
		}

		if (trackLength == 0) {
			trackLength = getMeasuredHeight() - panelHeight;
		}

		scrollRange = 0;

		int size = childHeights.size();
		// Example: cached heights 100, 80, 80, 80 and 11 items give 100 + 80 * 10 = 900, and a 500
		// px list leaves a range of 400.
		if(size > 0){
			int sum;
			scrollRange = childHeights.get(0);
			if(size > 2){
				sum = 0;
				for(int i = 1; i < size; i++){
					sum += childHeights.valueAt(i);
				}
				scrollRange += (sum / (size - 1)) * (totalItemCount - 1);
			}

			scrollRange = scrollRange - getMeasuredHeight();

		}


		// With two cached heights the averaging branch above is skipped, so scrollUnit per item is
		// added instead.
		if(size == 2 && totalItemCount > size) {
			scrollRange = scrollRange + scrollUnit * (totalItemCount - 1);
		}

		if (scrollRange != 0) {
			// Integer math: scrollY 200 on a 400 px track over a 400 px range gives offset 200; a
			// zero range keeps the previous offset.
			panelOffset = scrollY * trackLength / scrollRange;
		}
		if (panelOffset > trackLength)
			panelOffset = trackLength;
		layoutPanel();
	}

	private void layoutPanel() {
		// Right-aligns the panel just inside the system vertical scroll bar.
		int panelLeft = getMeasuredWidth() - scrollBarPanel.getMeasuredWidth()
				- getVerticalScrollbarWidth();
		scrollBarPanel.layout(panelLeft, panelOffset, panelLeft + scrollBarPanel.getMeasuredWidth(), panelOffset + panelHeight);
	}

	public ScrollBarListView setScrollThreshold(int count){
		scrollThreshold = count;
		return this;
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		boolean superResult = super.awakenScrollBars(startDelay, invalidate);
		
		// The panel reacts only when the framework actually awakens its scroll bars.
		if (superResult && scrollBarPanel != null) {
			if (scrollBarPanel.getVisibility() == View.GONE) {
				scrollBarPanel.setVisibility(View.VISIBLE);
				if (inAnimation != null) {
					scrollBarPanel.startAnimation(inAnimation);
				}
			}
			// Drops any earlier pending hide, so only the newest delay counts.
			handler.removeCallbacks(hidePanelTask);
			handler.postAtTime(hidePanelTask,
					AnimationUtils.currentAnimationTimeMillis() + startDelay);
		}

		return superResult;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the list's children, so the panel appears on top of the rows.
		if (scrollBarPanel != null
				&& scrollBarPanel.getVisibility() == View.VISIBLE)
			drawChild(canvas, scrollBarPanel, getDrawingTime());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP){
			touchUpRecords.add(new Point((int)ev.getX(), (int)ev.getY()));
		}
		return super.dispatchTouchEvent(ev);
	}

	public int getScrollTime() {
		return scrollTime;
	}

	public List<Point> getTouchUpRecords() {
		// Returns the list itself, so callers see later additions.
		return touchUpRecords;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels a pending hide so it cannot run after the view leaves the window.
		handler.removeCallbacks(hidePanelTask);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (scrollBarPanel != null)
			layoutPanel();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (scrollBarPanel != null && getAdapter() != null) {
			// Measured with the list's own specs, and only once an adapter is set.
			measureChild(scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (scrollBarPanel != null && totalItemCount > scrollThreshold) {
			updateScrollBar(totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			scrollTime ++;
		}
	}

	/**
	 * Provide a view to be used as the scrolling panel. This can be set in the
	 * XML definition of the ListView with the scrollBarPanel attribute.
	 */
	public void setScrollBarPanel(int resourceId) {
		// Passing this list as parent gives the panel matching layout params without attaching it.
		setScrollBarPanel(LayoutInflater.from(getContext()).inflate(resourceId,
				this, false));
	}

	/**
	 * Provide a view to be used as the scrolling panel.
	 */
	public void setScrollBarPanel(View panelView) {
		scrollBarPanel = panelView;
		// Hidden until the next scroll bar awakening; requestLayout gets it measured and placed.
		scrollBarPanel.setVisibility(View.GONE);
		requestLayout();
	}

}
