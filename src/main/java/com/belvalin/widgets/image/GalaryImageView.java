/*
 * Arranges gallery tiles for MultiImageView's drawing loop: the first item is a double-width,
 * full-height tile on the left, and later items are single-width, half-height tiles stacked in the
 * column to its right. After each layout, scales for the first two items are computed from bitmaps
 * 0 and 1 of the support BitmapCache and stored with centering offsets in fields that computeScale
 * and updateMatrix read when the base class draws.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belvalin.support.BitmapCache;

/**
 * 画廊模式的ImageView(多张图片)
 * */
public class GalaryImageView extends MultiImageView {

    float secondScale = 1.0f;
    private float firstScale;
    private float offsetX;
    private float offsetY;
    private float secondOffsetX;
    private float secondOffsetY;
    private int itemWidth;
    private int columns = 3;

    public GalaryImageView(Context context) {
        super(context);
    }

    public GalaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean hasValidBitmap(Bitmap b) {
        return false;
    }

    private int getItemWidth(int i) {
        return i == 0 ? (itemWidth << 1) : itemWidth;
    }

    /**
     * Later items split the height into two rows with one gap between them: height 150 and gap 3
     * give (150 - 3) / 2 = 73.
     */
    private int getItemHeight(int i) {
        return i == 0 ? getMeasuredHeight() :
                (getMeasuredHeight() - gap) / 2;
    }

    private float getItemScale(int i) {
        return i == 0 ? firstScale : secondScale;
    }

    private float getDefaultScale(int i) {
        return i == 0 ? 2f : 1.5f;
    }

    /**
     * A null bitmap returns the fallback scale and leaves itemWidth and the offsets unchanged.
     * Otherwise itemWidth is the content width minus two gaps, divided by columns: width 300, no
     * padding and gap 3 give (300 - 6) / 3 = 98, so item 0 is 196 wide.
     */
    protected float computeGalleryScale(int index, final Bitmap b) {
        if (b == null) {
            return getDefaultScale(index);
        }
        itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (gap << 1)) / columns;
        int maxWidth = getItemWidth(index);
        int maxHeight = getItemHeight(index);
        int namouW = b.getWidth();
        int namouH = b.getHeight();
        float scale = 1;
        // Item 0 is scaled to cover its tile: for a 400x300 bitmap in 196x150, 400*150 > 196*300,
        // so the scale is 150/300 = 0.5, the scaled width is 200, and offsetX = round(-4 * 0.5) =
        // -2 centers it.
        if (index == 0) {
            if (namouW * maxHeight > maxWidth * namouH) {
                scale = maxHeight / (float) namouH;
                offsetX = Math.round((maxWidth - namouW * scale) * .5f);
            } else {
                scale = maxWidth / (float) namouW;
                offsetY = Math.round((maxHeight - namouH * scale) * .5f);
            }
        }
        if (index == 1) {
            // Item 1 is only shrunk to fit inside its tile, never enlarged, and is then centered
            // in both directions.
            if (namouW > maxWidth || namouH > maxHeight)
                scale = Math.min(maxWidth / (float) namouW, maxHeight /
                        (float) namouH);
            secondOffsetX = Math.round((maxWidth -
                    namouW * scale) / 2);
            secondOffsetY = Math.round((maxHeight -
                    namouH * scale) / 2);
        }
        return scale;
    }

    @Override
    protected float computeScale(final Bitmap b, int i) {
        float scale;
        if (hasValidBitmap(b)) {
            scale = getItemScale(i);

        } else {
            scale = scales.get(i);
        }
        // A non-positive scale falls back to 2 for the first item and 1.5 for the rest.
        return scale <= 0 ? getDefaultScale(i) : scale;
    }

    @Override
    protected void drawItem(Canvas canvas, final int index, final Bitmap b) {
        canvas.save();
        int x = 0;
        int y = 0;
        int maxWidth = getItemWidth(index);
        int maxHeight = getItemHeight(index);
        // Side tiles start right of item 0 at x = 2 * itemWidth + gap and stack by row: with
        // itemWidth 98, height 150 and gap 3, index 2 sits at x = 199, y = 73 + 3 = 76.
        if (index != 0) {
            x = maxWidth * 2 + gap;
            y = (index - 1) * (maxHeight + gap);
            maxWidth += 2 + gap;
        }

        canvas.translate(x, y);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), maxWidth, maxHeight, paint);
        canvas.restore();
    }

    @Override
    protected void updateMatrix(final Bitmap b, int j) {
        if (hasValidBitmap(b)) {
            switch (j) {
                case 0:
                    matrix.postTranslate(offsetX, offsetY);
                    break;
                case 1:
                case 2:
                    matrix.postTranslate(secondOffsetX, secondOffsetY);
                    break;
            }
        }
    }

    @Override
    protected int getRadiusCenterX() {
        return getRight() -
                badgeRadius - badgeMargin / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Bitmap b = BitmapCache.getBitmap(0);
        firstScale = computeGalleryScale(0, b);
        b = BitmapCache.getBitmap(1);
        secondScale = computeGalleryScale(1, b);
    }
}
