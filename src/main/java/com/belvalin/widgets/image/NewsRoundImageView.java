/*
 * Draws its image clipped to a rectangle with a chosen set of rounded corners. onDraw turns the
 * current drawable into a bitmap, fills cornerRadii through updateCornerRadii (which subclasses
 * override), and paints the rounded path in light gray on an offscreen layer. It then draws a
 * center-crop scaled copy of the bitmap with SRC_IN, so only pixels inside the path remain.
 * cornerType and borderRadius come from XML attributes and are kept in a Bundle across state save
 * and restore.
 */
package com.belvalin.widgets.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Arrays;

import com.belvalin.R;

public class NewsRoundImageView extends ImageView {
    protected int cornerType = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int borderRadius = 20;
    private Path clipPath = new Path();
    private RectF bounds = new RectF();
    /**
     * RGB_565 has no alpha channel; it is used only for bitmaps rendered from drawables that are
     * not BitmapDrawables.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect reads
     * them: top-left, top-right, bottom-right, bottom-left.
     */
    protected float[] cornerRadii = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    public NewsRoundImageView(Context context) {
        this(context, null);
        if(isInEditMode()) {

        }
    }

    public NewsRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if(isInEditMode()) {

        }
    }

    public NewsRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the attributes are skipped, which leaves the field defaults of
        // corner type 0 and radius 20; otherwise the attribute default radius is 10.
        if(isInEditMode()) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewsRoundImageView);
        cornerType = typedArray.getInt(R.styleable.NewsRoundImageView_corner_type, 0);
        borderRadius = typedArray.getInt(R.styleable.NewsRoundImageView_borderRadius, 10);
        typedArray.recycle();
        paint.setColor(Color.LTGRAY);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Makes a new scaled bitmap on each call. When computeScale is not positive, as for a view
     * with no width or height, it falls back to the view size clamped to at least 1 pixel.
     */
    private Bitmap scaleBitmap(Bitmap b) {
        float scale = computeScale();
        if(scale <= 0) return Bitmap.createScaledBitmap(b, Math.max(1, getWidth()), Math.max(1, getHeight()), false);
        return Bitmap.createScaledBitmap(b, (int)(b.getWidth() * scale), (int)(b.getHeight() * scale), false);
    }

    private Bitmap toBitmap(Drawable d) {
        if(d == null) return null;
        Bitmap b = null;
        if(d instanceof BitmapDrawable) {
            b = ((BitmapDrawable)d).getBitmap();
        } else {
            try {
                if(d instanceof ColorDrawable) {
                    // A ColorDrawable is drawn into a 2x2 bitmap rather than at its intrinsic
                    // size.
                    b = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                } else {
                    b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), BITMAP_CONFIG);
                }
                Canvas c = new Canvas(b);
                d.setBounds(0, 0, c.getWidth(), c.getHeight());
                d.draw(c);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return b;
    }

    private void updateScale() {
        if(getDrawable() == null) return;
        Matrix matrix = getImageMatrix();
        float scale = computeScale();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    /**
     * Center-crop scale: a 400x200 drawable in a 100x100 view gives 400*100 > 100*200, so the
     * scale is 100/200 = 0.5 and the image becomes 200x100, covering the height and overflowing
     * the width.
     */
    private float computeScale() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if(getDrawable() == null) return 1f;
        int drawableWitdh = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();
        float scale = 1.0f;
        if (drawableWitdh * viewHeight > viewWidth * drawableHeight) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWitdh;
        }
        return scale;
    }

    /**
     * Type 0 rounds top-left, top-right and bottom-right; 2 rounds top-left and top-right; any
     * other rounds top-left and bottom-left. onDraw zeroes the entries before each call.
     */
    protected void updateCornerRadii() {
        //左上
        cornerRadii[0] = borderRadius;
        cornerRadii[1] = borderRadius;
        if(0 == cornerType) {
            //右上
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
            //右下
            cornerRadii[4] = borderRadius;
            cornerRadii[5] = borderRadius;
        } else if(2 == cornerType) {
            //右上
            cornerRadii[2] = borderRadius;
            cornerRadii[3] = borderRadius;
        } else {
            //左下
            cornerRadii[6] = borderRadius;
            cornerRadii[7] = borderRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getDrawable() == null) return;
        int saveCount;
        int width = getWidth();
        int height = getHeight();
        Bitmap b = toBitmap(getDrawable());
        if(b == null) return;
        // Without this, corners rounded under an earlier cornerType would stay rounded after the
        // type changes.
        Arrays.fill(cornerRadii, 0f);
        updateCornerRadii();
        bounds.set(0, 0, width, height);
        // The offscreen layer makes SRC_IN composite against the gray path alone rather than
        // against what is already on the canvas.
        saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(xfermode);
        // Drawn at the origin, so any overflow from the crop scale is trimmed on the right or
        // bottom edge rather than centered.
        canvas.drawBitmap(scaleBitmap(b), 0, 0, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onLayout and onSizeChanged keep the ImageView's own matrix at the same center-crop
        // scale.
        updateScale();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle saveState = (Bundle) state;
            super.onRestoreInstanceState(saveState.getParcelable("state_instance"));
            // The keys must match those written in onSaveInstanceState; a state that is not a
            // Bundle goes straight to the superclass.
            borderRadius = saveState.getInt("state_border_radius");
            cornerType = saveState.getInt("type");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle saveState = new Bundle();
        saveState.putParcelable("state_instance", super.onSaveInstanceState());
        saveState.putInt("state_border_radius", borderRadius);
        saveState.putInt("type", cornerType);
        return saveState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    public void setBorderRadius(int borderRadius) {
        if(this.borderRadius != borderRadius) {
            this.borderRadius = borderRadius;
            invalidate();
        }
    }

    /**
     * Takes effect at the next onDraw.
     */
    public void setCornerType(int type) {
        cornerType = type;
    }
}
