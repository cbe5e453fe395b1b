/*
 * Sets an image matrix after every layout so the image covers the content area anchored to the top
 * edge, and skips drawing when a bitmap drawable's bitmap has been recycled.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Scales the image to cover the view and centers it horizontally, keeping the top edge.
 * */
public class TopCenterCropImageView extends AppCompatImageView {
    public TopCenterCropImageView(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw with the matrix that fitTopCenter sets.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    private void fitTopCenter() {
        Matrix matrix = getImageMatrix();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if(getDrawable() == null) return;
        int drawableWitdh = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();
        float scale = 1.0f;
        // For example, a 300x100 drawable in a 200x200 view gives 300*200 > 200*100, so the scale
        // is 200/100 = 2 and the scaled width is 600. deltaX is then -200, trimming 200 pixels
        // from each side, while deltaY stays 0.
        if (drawableWitdh * viewHeight > viewWidth * drawableHeight) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWitdh;
        }
        matrix.setScale(scale, scale);
        float deltaX = 0;
        float deltaY = 0;
        float scaleWidth = scale * drawableWitdh;
        if (scaleWidth > viewWidth) {
            deltaX = -(scaleWidth - viewWidth) / 2;
        }
        matrix.postTranslate(deltaX, deltaY);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bdrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bdrawable.getBitmap();
            // A null bitmap still goes to the superclass; only a recycled bitmap is skipped,
            // because drawing a recycled bitmap throws.
            if (bitmap == null || !bitmap.isRecycled()) {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitTopCenter();
    }
}
