/*
 * A custom view that lays out and draws a row of bar items from an ActionBarAdapter and turns taps
 * into item clicks. The width minus padding is split by item weight into itemWidth units.
 * layoutItems then computes icon, text and badge positions in index order and stores them in three
 * sparse arrays, which onDraw reads together with the animated scale and the download progress
 * ring. Layout runs on size changes, in setAdapter and whenever the adapter reports a change, and
 * it must run before drawing. The view is its own touch listener and serves as ActionBarHost, so
 * action builders animate its scale and setupActionBars feeds it items.
 */
package com.belvalin.adapters.actionbar.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.adapters.actionbar.view.ActionBarHost;
import com.belvalin.adapters.actionbar.view.actions.BaseNewsActions;
import com.belvalin.R;

import java.util.List;

public class ActionBarView extends View implements View.OnTouchListener, ActionBarAdapter.OnChangedListener, ActionBarHost {
    private Rect badgeBounds;
    private int badgeHorizontalPadding;
    private SparseArray<RectF> badgeRects;
    private int badgeVerticalPadding;
    private ActionBarAdapter adapter;
    private View.OnClickListener clickListener;
    /**
     * startX and nextX are running x positions carried from one layoutIcon or layoutText call to
     * the next, so items must be laid out from index 0 upward.
     */
    private float startX;
    /**
     * pressTime and pressX are set on ACTION_DOWN and read on ACTION_UP to decide whether the
     * press was a tap and where it landed.
     */
    private long pressTime;
    private Rect countBounds;
    private Paint fillPaint;
    /**
     * The last tapped item. It stays set after the tap so its scale animation shows while drawing.
     */
    private ActionBarItem pressedItem;
    private Paint progressPaint;
    private float pressX;
    /**
     * Bounds of the icon the progress ring is drawn over. It is null until a badge-enabled icon is
     * drawn, and every layout resets it.
     */
    private Rect progressBounds;
    /**
     * Expected as a percentage from 0 to 100; values outside that range draw no ring.
     */
    private float progress;
    /**
     * Driven through setScale by the like action's ObjectAnimator.
     */
    private float scale;
    private SparseArray<RectF> iconRects;
    private Rect textBounds;
    private Paint textPaint;
    private SparseArray<RectF> textRects;
    /**
     * Width in pixels of one unit of item weight.
     */
    private float itemWidth;
    private float nextX;
    private View.OnTouchListener touchListener;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Badge padding in pixels, added around the measured count text.
        badgeHorizontalPadding = ScreenUtils.dp2px(context, 10.0f);
        badgeVerticalPadding = ScreenUtils.dp2px(context, 6.0f);
        // Registering itself as the touch listener sends every touch through onTouch.
        touchListener = this;
        setOnTouchListener(touchListener);
        initPaints();
    }

    /**
     * Centers shorter icons against the tallest one: with a 60 px maximum and a 40 px icon, the
     * offset is 10 px.
     */
    private int verticalOffset(ActionBarItem actionBarItem) {
        return (adapter.getMaxIconHeight() - actionBarItem.getIconHeight()) / 2;
    }

    private void layoutIcon(int index) {
        ActionBarItem actionBarItem = adapter.getItems().get(index);
        RectF iconRect = new RectF();
        // The first icon is centered in one itemWidth unit from the left padding, whatever its
        // weight. Each later icon moves right by its own weight times itemWidth, corrected by half
        // the width difference from the previous icon. Example: with itemWidth 100 and 40 px
        // icons, the first left edge is paddingLeft + 30 and the second is paddingLeft + 130.
        if (index == 0) {
            startX = (float) (getPaddingLeft() + ((itemWidth - actionBarItem.getIconWidth()) / 2.0d));
        } else {
            ActionBarItem preActionBarItem = adapter.getItem(index - 1);
            startX += (actionBarItem.getWeight() * itemWidth) - ((actionBarItem.getIconWidth() - preActionBarItem.getIconWidth()) / 2.0f);
        }
        // Only left and top are filled in; drawIcon takes the width and height from the item.
        iconRect.left = (int) startX;
        iconRect.top = getPaddingTop() + verticalOffset(actionBarItem);
        iconRects.put(index, iconRect);
    }

    private void drawProgress(Canvas canvas) {
        // Skips drawing when progress is outside 0..100 or when no icon bounds have been captured.
        if (progress < 0.0f || progress > 100.0f || progressBounds == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(progressBounds);
        RectF rectF = new RectF();
        // The arc box is inset 8 px on each side within the clipped icon bounds.
        rectF.left = progressBounds.left + 8;
        rectF.right = progressBounds.right - 8;
        rectF.top = progressBounds.top + 8;
        rectF.bottom = progressBounds.bottom - 8;
        // Angles run clockwise from 3 o'clock, so the arc starts at the bottom; 25 percent sweeps
        // 90 degrees.
        canvas.drawArc(rectF, 90.0f, (progress / 100.0f) * 360.0f, false, progressPaint);
        canvas.restore();
    }

    private void drawItem(Canvas canvas, ActionBarItem actionBarItem, int index) {
        // Only the tapped item, and only if it has an animator, is drawn scaled; every other item
        // uses 1.0.
        float scale = (pressedItem == null || pressedItem != actionBarItem || pressedItem.getAnimator() == null) ? 1.0f : getScale();
        drawIcon(canvas, actionBarItem, index, scale);
        drawText(canvas, actionBarItem, index, scale);
        drawBadge(canvas, actionBarItem, index, scale);
    }

    private void drawIcon(Canvas canvas, ActionBarItem actionBarItem, int index, float scale) {
        if (actionBarItem.isEnabled() && !actionBarItem.isIconMissing()) {
            RectF iconRect = iconRects.get(index);
            float top = iconRect.top;
            float left = iconRect.left;
            Drawable icon = actionBarItem.getIcon();
            // The scaled size is centered on the unscaled box: a 40 px icon at scale 1.1 becomes
            // 44 px wide and shifts left by 2 px.
            int iconWidth = (int) (actionBarItem.getIconWidth() * scale);
            int iconHeight = (int) (actionBarItem.getIconHeight() * scale);
            left += (actionBarItem.getIconWidth() - iconWidth) / 2;
            top += (actionBarItem.getIconHeight() - iconHeight) / 2;
            icon.setBounds((int) left, (int) top, iconWidth + (int) left, iconHeight + (int) top);
            if (actionBarItem.isBadgeEnabled() && progressBounds == null) {
                // progressBounds is assigned only here, from the first badge-enabled icon drawn
                // after each layout.
                progressBounds = icon.getBounds();
            }
            icon.draw(canvas);
        }
    }

    private void initPaints() {
        textBounds = new Rect();
        countBounds = new Rect();
        badgeBounds = new Rect();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(false);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2.0f));
        progressPaint.setColor(Color.WHITE);
    }

    private void layoutText(int index) {
        ActionBarItem actionBarItem = adapter.getItems().get(index);
        RectF textRect = new RectF();
        int iconHeight = 0;
        if (index == 0) {
            // For the first item only, measures the R.string.like text at the largest label size.
            // textBounds is then reused as the line height for every item.
            String testText = getContext().getResources().getString(R.string.like);
            fillPaint.setTextSize(adapter.getMaxTextSize());
            fillPaint.getTextBounds(testText, 0, testText.length(), textBounds);
        }
        // An item without an icon places its text right below the top padding instead of under an
        // icon.
        if (!actionBarItem.isIconMissing()) {
            iconHeight = verticalOffset(actionBarItem) + actionBarItem.getIconHeight();
        }
        // Baseline y = top padding + (icon offset + icon height, if there is an icon) + text
        // height + 5 dp.
        iconHeight += getPaddingTop() + ((textBounds.bottom - textBounds.top) + ScreenUtils.dp2px(5.0f));
        if (index == 0) {
            // x starts at half of the first item's weighted width, and each later item adds its
            // own weighted width. With itemWidth 100 and weights 1.0 then 0.4, x is paddingLeft +
            // 50, then paddingLeft + 90.
            nextX = getPaddingLeft() + ((itemWidth * actionBarItem.getWeight()) / 2.0f);
        } else {
            nextX += actionBarItem.getWeight() * itemWidth;
        }
        textRect.left = nextX;
        textRect.bottom = iconHeight;
        textRects.put(index, textRect);
    }

    private void drawText(Canvas canvas, ActionBarItem actionBarItem, int index, float scale) {
        if (actionBarItem.isEnabled() && !TextUtils.isEmpty(actionBarItem.getLabel())) {
            fillPaint.setColor(actionBarItem.getTextColor());
            fillPaint.setTextSize(actionBarItem.getLabelTextSize() * scale);
            fillPaint.setTextAlign(actionBarItem.getLabelAlign());
            RectF textRect = textRects.get(index);
            canvas.drawText(actionBarItem.getLabel(), textRect.left, textRect.bottom, fillPaint);
        }
    }

    private void layoutItems() {
        // Before the first measure pass itemWidth is 0, so the view measures itself against the
        // display size to obtain a width.
        if (itemWidth <= 0.0f) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int heightSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.AT_MOST);
            measure(MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.AT_MOST), heightSpec);
        }
        // Cleared so that drawIcon captures the ring bounds again from the new layout.
        progressBounds = null;
        iconRects = new SparseArray();
        textRects = new SparseArray();
        badgeRects = new SparseArray();
        // For each index the order is icon, then text, then badge: the badge reads this index's
        // icon rect, and the running startX and nextX require ascending order.
        for (int index = 0; index < adapter.getItems().size(); index++) {
            layoutIcon(index);
            layoutText(index);
            layoutBadge(index);
        }
    }

    private void layoutBadge(int index) {
        ActionBarItem actionBarItem = adapter.getItems().get(index);
        RectF badgeRect = new RectF();
        // Uses the same 9999+ cap as drawBadge, so the measured width matches the drawn text.
        String text = actionBarItem.getBadgeCount() > 9999 ? "9999+" : String.valueOf(actionBarItem.getBadgeCount());
        fillPaint.setTextSize(actionBarItem.getBadgeTextSize());
        fillPaint.getTextBounds(text, 0, text.length(), countBounds);
        // The badge starts three quarters of the way across the icon: a 40 px icon with left edge
        // 100 puts the badge at 130.
        float left = iconRects.get(index).left + ((actionBarItem.getIconWidth() * 3.0f) / 4.0f);
        // Width is text width + horizontal padding + 3 px, height is text height + vertical
        // padding, and the top is at 0.
        badgeRect.set((int) left, 0.0f, ((int) ((countBounds.width() + left) + badgeHorizontalPadding)) + 3, countBounds.height() + badgeVerticalPadding);
        // When the top padding is more than half the badge height, the badge moves down so its
        // vertical center sits on the padding line. With padding 20 and height 16 the shift is 12,
        // so the badge spans 12 to 28.
        float translateY = getPaddingTop() - ((badgeRect.bottom - badgeRect.top) / 2.0f);
        if (translateY > 0.0f) {
            badgeRect.set(badgeRect.left, (int) (badgeRect.top + translateY), badgeRect.right, (int) (badgeRect.bottom + translateY));
        }
        badgeRects.put(index, badgeRect);
    }

    private void drawBadge(Canvas canvas, ActionBarItem actionBarItem, int index, float scale) {
        // A zero or negative count, or a disabled item, draws no badge.
        if (actionBarItem.getBadgeCount() > 0 && actionBarItem.isEnabled()) {
            String text = actionBarItem.getBadgeCount() > 9999 ? "9999+" : String.valueOf(actionBarItem.getBadgeCount());
            Drawable icon = actionBarItem.getBadgeIcon();
            RectF badgeRect = badgeRects.get(index);
            float width = badgeRect.right - badgeRect.left;
            float height = badgeRect.bottom - badgeRect.top;
            // Scale changes the width about the center but the height only from the bottom edge.
            // The whole badge also moves down by the icon's verticalOffset to follow shorter
            // icons.
            badgeBounds.set((int) (badgeRect.left + ((width - (width * scale)) / 2.0f)), (int) (((badgeRect.top + height) - (height * scale)) + verticalOffset(actionBarItem)), (int) (badgeRect.right - ((width - (width * scale)) / 2.0f)), (int) (badgeRect.bottom + verticalOffset(actionBarItem)));
            icon.setBounds(badgeBounds);
            icon.draw(canvas);
            fillPaint.setColor(actionBarItem.getBadgeColor());
            fillPaint.setTextSize(actionBarItem.getBadgeTextSize() * scale);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            float top = badgeBounds.top;
            float bottom = badgeBounds.bottom;
            // This baseline centers the text vertically: the box middle minus the average of the
            // font's top and bottom metrics.
            float y = (((top + bottom) * 0.5f) - (fillPaint.getFontMetrics().bottom * 0.5f)) - (fillPaint.getFontMetrics().top * 0.5f);
            canvas.drawText(text, badgeBounds.left + ((badgeBounds.right - badgeBounds.left) / 2.0f), y, fillPaint);
        }
    }

    private float widthToItemWidth(int width) {
        // Example: width 1080, no padding and total weight 4.4 give about 245.5 px per unit.
        return (float) ((width - getPaddingLeft() - getPaddingRight()) / adapter.getTotalWeight());
    }

    /**
     * Returns the index whose icon span, widened by 10 px on each side, contains x, stepping x the
     * same way layoutIcon does. The first match wins, and -1 means no hit. Example: with itemWidth
     * 100, 40 px icons and no padding, the first icon spans 30 to 70, so any x strictly between 20
     * and 80 hits index 0.
     */
    public int hitTestItem(float x) {
        float currentX = 0.0f;
        for (int index = 0; index < adapter.getItems().size(); index++) {
            ActionBarItem actionBarItem = adapter.getItems().get(index);
            float offset;
            if (index == 0) {
                currentX = getPaddingLeft();
                offset = (itemWidth - actionBarItem.getIconWidth()) / 2.0f;
            } else {
                ActionBarItem preActionBarItem = adapter.getItem(index - 1);
                offset = (actionBarItem.getWeight() * itemWidth) - ((actionBarItem.getIconWidth() - preActionBarItem.getIconWidth()) / 2.0f);
            }
            currentX += offset;
            float nextX = currentX + actionBarItem.getIconWidth();
            if (x > currentX - 10.0f && x < 10.0f + nextX) {
                return index;
            }
        }
        return -1;
    }

    public ActionBarAdapter getAdapter() {
        return adapter;
    }

    /**
     * Called by the adapter after replaceItems; lays out again before redrawing.
     */
    public void onChanged() {
        layoutItems();
        invalidate();
    }

    public View.OnTouchListener getClickTouchListener() {
        return touchListener;
    }

    public float getProgress() {
        return progress;
    }

    public float getScale() {
        return scale;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Items are drawn first, then the ring, so the ring sits on top of the icons.
        for (int index = 0; index < adapter.getItems().size(); index++) {
            drawItem(canvas, adapter.getItems().get(index), index);
        }
        drawProgress(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes as given, whatever the mode, so the view fills the space it is
        // offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        itemWidth = widthToItemWidth(widthSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemWidth = widthToItemWidth(w);
        layoutItems();
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                pressX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Only a press shorter than the jump tap timeout counts as a tap, and the hit test
                // uses the down position, not the up one. Longer presses and all other actions are
                // consumed with no effect.
                if (System.currentTimeMillis() - pressTime < ViewConfiguration.getJumpTapTimeout()) {
                    int touchedItem = hitTestItem(pressX);
                    if (touchedItem != -1) {
                        pressedItem = adapter.getItems().get(touchedItem);
                        if (pressedItem != null) {
                            // performClick starts the item's animator, which drives setScale, and
                            // calls the item's listener if it is enabled.
                            pressedItem.performClick(view);
                        }
                    } else if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }

        }
        // Because every event is consumed here, View's own click handling does not run.
        return true;
    }

    /**
     * adapter must be non-null. Registering for its change callbacks keeps the layout in step with
     * later item swaps.
     */
    public void setAdapter(ActionBarAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setOnChangedListener(this);
        layoutItems();
        invalidate();
    }

    /**
     * Any value is stored, but drawProgress ignores values outside 0..100.
     */
    public void setDownloadProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The listener is kept for onTouch instead of being passed to View, because onTouch consumes
     * all events.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setScale(float scale) {
        // Invalidating on each animator step redraws the pressed item at the new scale.
        this.scale = scale;
        invalidate();
    }

    public void setupActionBars(BaseNewsActions newsActions) {
        if (newsActions == null) {
            return;
        }
        // Items are applied before the progress, and the progress comes from the news item's
        // scrollRatio.
        setupActionBars(newsActions.getActionItems());
        setDownloadProgress(newsActions.getNewsItem().scrollRatio);
    }

    protected void setupActionBars(List<ActionBarItem> actionBarItems) {
        // The first call creates and attaches the adapter. Later calls swap the items in place,
        // which triggers onChanged.
        if (adapter == null) {
            adapter = new ActionBarAdapter(actionBarItems);
            setAdapter(adapter);
            return;
        }
        adapter.replaceItems(actionBarItems);
    }
}
