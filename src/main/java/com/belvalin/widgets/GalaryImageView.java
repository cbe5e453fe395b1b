/*
 * Lays out pages as one large page filling the left two columns, with smaller pages stacked in the
 * right column. It reuses MultiImageView's load, scale and draw cycle, and these overrides supply
 * the page geometry. Placeholders get their own scales and centering offsets: onLayout computes
 * them with computeCenteredScale and prepareMatrix applies them. Until onLayout runs, defaultScale
 * and secondPageScale keep their starting value of 1.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class GalaryImageView extends MultiImageView {
    /**
     * Centering offsets for the first placeholder and, below, the second one. computeCenteredScale
     * sets them and prepareMatrix adds them to the matrix.
     */
    private float firstOffsetX;
    private float firstOffsetY;
    /**
     * Scale for placeholders on every page except the first.
     */
    float secondPageScale;
    private float secondOffsetX;
    private float secondOffsetY;

    public GalaryImageView(Context context) {
        this(context, null);
    }

    public GalaryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.secondPageScale = 1.0f;
    }

    // The first page spans two columns; the other pages share the remaining column.
    private int computePageWidth(int pageIndex) {
        if (pageIndex == 0) {
            return this.pageWidth * 2;
        }
        return this.pageWidth;
    }

    /**
     * The first page takes the full measured height and the others split it around one spacing.
     * For example, height 500 and spacing 8 give (500 - 8) / 2 = 246 each.
     */
    private int computePageHeight(int pageIndex) {
        int pageHeight;
        if (pageIndex == 0) {
            pageHeight = getMeasuredHeight();
        } else {
            pageHeight = (getMeasuredHeight() - this.spacing) / 2;
        }
        return pageHeight;
    }

    private float computeDefaultScale(int pageIndex) {
        if (pageIndex == 0) {
            return this.defaultScale;
        }
        return this.secondPageScale;
    }

    /**
     * Used when there is no bitmap or its stored scale is not positive.
     */
    private float computeFallbackScale(int pageIndex) {
        if (pageIndex == 0) {
            return 2.0f;
        }
        return 1.5f;
    }

    @Override
    protected float computeScale(int pageIndex, Bitmap bitmap) {
        if (bitmap == null) {
            return computeFallbackScale(pageIndex);
        }
        // This is the column width after padding and two spacings. With width 1000, no padding,
        // spacing 8 and three images it is (1000 - 16) / 3 = 328, so page 0 is 656 wide.
        this.pageWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - this.spacing * 2) / this.imageCount;
        int maxPageWidth = computePageWidth(pageIndex);
        int maxPageHeight = computePageHeight(pageIndex);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Cross-multiplied aspect comparison. A bitmap relatively wider than the page is scaled to
        // the page height, otherwise to the page width, so both sides reach the page and
        // drawPage's rectangle clips the excess.
        if (bitmapWidth * maxPageHeight > bitmapHeight * maxPageWidth) {
            return ((float) maxPageHeight) / ((float) bitmapHeight);
        }
        return ((float) maxPageWidth) / ((float) bitmapWidth);
    }

    @Override
    protected float getPageScale(Bitmap bitmap, int pageIndex) {
        float scale = isDefaultBitmap(bitmap) ? computeDefaultScale(pageIndex) : ((Float) this.scales.get(pageIndex)).floatValue();
        if (scale <= 0.0f) {
            return computeFallbackScale(pageIndex);
        }
        return scale;
    }

    @Override
    protected int computeItemWidth(int actualWidth) {
        return (actualWidth - this.spacing) / this.imageCount;
    }

    @Override
    protected void drawPage(Canvas canvas, int pageIndex) {
        int translateY;
        canvas.save();
        int pageWidth = computePageWidth(pageIndex);
        int pageHeight = computePageHeight(pageIndex);
        int translateX = 0;
        if (pageIndex == 0) {
            translateY = 0;
        } else {
            // The right column starts after the two-column first page and one spacing. With
            // 328-wide columns and 246-high pages, page 2 sits at 328 * 2 + 8 = 664 across and 246
            // + 8 = 254 down.
            translateX = (this.pageWidth * 2) + this.spacing;
            translateY = (pageIndex - 1) * (this.spacing + pageHeight);
        }
        canvas.translate((float) translateX, (float) translateY);
        canvas.drawRect((float) getPaddingLeft(), (float) getPaddingTop(), (float) pageWidth, (float) pageHeight, this.paint);
        canvas.restore();
    }

    /**
     * Page 0 covers its area, and the offset centers the overflow. For example, a 200 x 100 bitmap
     * on a 656 x 500 page takes scale 5, becomes 1000 wide and shifts by round((656 - 1000) / 2) =
     * -172. Page 1 is fitted inside, shrinking only, and centered. Any other position returns 1
     * and leaves the offsets alone.
     */
    protected float computeCenteredScale(int position, Bitmap bitmap) {
        float scale = 1.0f;
        if (bitmap == null) {
            return computeFallbackScale(position);
        }
        this.pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - this.spacing * 2) / this.imageCount;
        int pageWidth = computePageWidth(position);
        int pageHeight = computePageHeight(position);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale2 = 1.0f;
        if (position == 0) {
            this.firstOffsetX = 0.0f;
            this.firstOffsetY = 0.0f;
            if (bitmapWidth * pageHeight > pageWidth * bitmapHeight) {
                scale2 = ((float) pageHeight) / ((float) bitmapHeight);
                this.firstOffsetX = (float) Math.round((pageWidth - bitmapWidth * scale2) * 0.5f);
            } else {
                scale2 = ((float) pageWidth) / ((float) bitmapWidth);
                this.firstOffsetY = (float) Math.round((pageHeight - bitmapHeight * scale2) * 0.5f);
            }
        }
        if (position != 1) {
            return scale2;
        }
        if (bitmapWidth > pageWidth || bitmapHeight > pageHeight) {
            scale = Math.min(((float) pageWidth) / ((float) bitmapWidth), ((float) pageHeight) / ((float) bitmapHeight));
        }
        this.secondOffsetX = (float) Math.round((pageWidth - bitmapWidth * scale) * 0.5f);
        this.secondOffsetY = (float) Math.round((pageHeight - bitmapHeight * scale) * 0.5f);
        return scale;
    }

    @Override
    protected void prepareMatrix(Bitmap bitmap, int pageIndex) {
        setMatrixScale(bitmap, pageIndex);
        // Only placeholders are shifted. Page 2 reuses page 1's offsets, which come from the
        // second placeholder.
        if (isDefaultBitmap(bitmap)) {
            switch (pageIndex) {
                case 0:
                    this.matrix.postTranslate(this.firstOffsetX, this.firstOffsetY);
                    break;
                case 1:
                case 2:
                    this.matrix.postTranslate(this.secondOffsetX, this.secondOffsetY);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after the base layout, so these values replace the defaultScale set there.
        // Each call also resets pageWidth from the laid-out width.
        this.defaultScale = computeCenteredScale(0, (Bitmap) defaultBitmaps.valueAt(0));
        this.secondPageScale = computeCenteredScale(1, (Bitmap) defaultBitmaps.valueAt(1));
    }
}
