/*
 * Draws several images into one View by filling each item's rectangle with a BitmapShader, then
 * adds a count badge when there are more images than maxImageCount. onDraw walks the items in
 * order: getItemBitmap picks a bitmap, updateMatrix sets the shared matrix from computeScale, and
 * drawItem fills the item's rect with the shader. Subclasses override these hooks to change layout
 * and scaling. paint, matrix and shader are shared across items, so each step relies on the step
 * before it having set them.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.R;
import com.belvalin.support.BitmapCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.LinkedList;
import java.util.List;

/**
 * 画廊多图模式控件
 * */
public class MultiImageView extends View {
    protected Paint paint;
    protected List<ImageItem> images;
    protected BitmapShader shader;
    private int viewWidth;
    private int viewHeight;
    private int itemCount;
    /**
     * Static, so it is computed once, by the first instance built: a third of the screen width by
     * the news_two_img_height dimension.
     */
    private static ImageSize sizeHint;
    protected List<String> urls = new LinkedList<>();
    protected SparseArray<Float> scales = new SparseArray<>();
    protected int gap = 8;
    protected final Matrix matrix = new Matrix();
    protected SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int countTextSize;
    protected int badgeMargin;
    protected int badgeRadius;
    protected int circleColor;
    protected int placeholderColor;
    private String countSuffix = "P";
    private List<ItemRect> rects = new LinkedList<>();
    private int maxImageCount = 5;
    private boolean galleryMode = false;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapCache.ensureLoaded();
        countTextSize = ScreenUtils.dpToPx(getContext(), 9);
        countPaint.setTextSize(countTextSize);
        badgeMargin = ScreenUtils.dpToPx(getContext(), 20);
        badgeRadius = ScreenUtils.dpToPx(getContext(), 12);
        circleColor = getResources().getColor(R.color.circle_bg_color);
        placeholderColor = getResources().getColor(R.color.color_d0d0d0);
        if(null == sizeHint)
            sizeHint = new ImageSize((getResources().getDisplayMetrics().widthPixels /  3),
                    getResources().getDimensionPixelSize(R.dimen.news_two_img_height));
        // Replaces the initial gap of 8 with 1dp converted to pixels.
        gap = ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 1);
    }

    private void drawCount(Canvas canvas) {
        // Drawn only when the images outnumber maxImageCount; for example, 7 images with the
        // default of 5 draw "7P" in a circle whose bottom sits 5dp above the view's bottom edge.
        if(CollectionUtils.isNotEmpty(images) && images.size() > maxImageCount) {
            countPaint.setColor(circleColor);
            int margin = ScreenUtils.dpToPx(getContext(), 5);
            int centerX = getRadiusCenterX();
            int centerY = getHeight() - badgeRadius - margin;
            canvas.drawCircle(centerX, centerY, badgeRadius, countPaint);
            countPaint.setColor(placeholderColor);
            String countText = images.size() + countSuffix;
            // The text starts half its measured width left of the circle's center, and its
            // baseline sits half the text size below the center, which roughly centers it
            // vertically.
            canvas.drawText(countText,
                    centerX - countPaint.measureText(countText) / 2 + 0.5f,
                    centerY + countTextSize / 2 - 0.5f, countPaint);
        }
    }

    private boolean hasRect(int index) {
        return CollectionUtils.isNotEmpty(rects) && rects.size() > index;
    }

    protected float computeScale(final Bitmap b, int index) {
        // A missing or non-positive stored scale falls back to 1.5.
        float scale = scales.get(index) != null ? scales.get(index) : 1.5f;
        return scale <= 0 ? 1.5f : scale;
    }

    /**
     * Checks three places in order: this view's sparse cache (only when index is below its size),
     * then the URL-keyed image cache through urls.get(index), then the support cache by position.
     * urls therefore needs an entry for index whenever the first lookup misses.
     */
    protected Bitmap getItemBitmap(int index) {
        Bitmap b = null;
        if(bitmapCache.size() > index && index >= 0) {
            b = bitmapCache.get(index);
        }
        if(b == null) {
            b = com.belvalin.image.BitmapCache.getInstance().getBitmap(urls.get(index));
        }
        if(b == null)
            b = BitmapCache.getBitmap(index);
        return b;
    }

    /**
     * rect.left and rect.top move the origin, and rect.right and rect.bottom then act as the far
     * corner in translated coordinates. save and restore keep the translation from reaching the
     * next item.
     */
    protected void drawItem(Canvas canvas, int index, final Bitmap b) {
        canvas.save();
        if(hasRect(index)) {
            ItemRect rect = rects.get(index);
            canvas.translate(rect.left, rect.top);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), rect.right, rect.bottom, paint);
        }
        canvas.restore();
    }

    protected void updateMatrix(final Bitmap b, int index) {
        matrix.reset();
        float scale = computeScale(b, index);
        matrix.setScale(scale, scale);
        if(hasRect(index) && b != null) {
            // Shifts the scaled bitmap left by half its overflow: a width of 200 at scale 1.5
            // becomes 300, so with rect.right 240, dx is 30 and the bitmap moves 30 pixels left.
            // Because of the absolute value, the shift is leftward even when the bitmap is
            // narrower than the rect.
            float dx = (b.getWidth() * scale - rects.get(index).right) / 2;
            matrix.postTranslate(-Math.abs((int)(dx)), 0);
        }
    }

    protected int getRadiusCenterX() {
        return getWidth() - badgeRadius - badgeMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(CollectionUtils.isEmpty(images)) return;
        Bitmap b;
        for(int i = 0; i < itemCount; i++) {
            b = getItemBitmap(i);
            // A placeholder drawable is decoded when no cached bitmap exists, so every item has a
            // bitmap to draw.
            if(b == null)
                b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.imageloading_color_2, BitmapCache.getDecodeOptions());
            updateMatrix(b, i);
            shader = new BitmapShader(b, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            drawItem(canvas, i, b);
            // Clearing the shader after each item keeps the item's bitmap from staying attached to
            // paint.
            paint.setShader(null);
            shader = null;
        }
        drawCount(canvas);
    }

    public void setGalleryView(boolean gallery) {
        this.galleryMode = gallery;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public static class ItemRect {
        public int left;
        public int top;
        public float right;
        public float bottom;
    }
}
