/*
 * Draws a row of up to imageCount equal-width pages separated by a fixed spacing, filling each
 * page through a scaled BitmapShader. setImages records urls and stores a placeholder or cached
 * bitmap per page, or hands the url to ImageLoader with an ImageLoadCallback for that position.
 * putBitmap stores each bitmap with its scale and invalidates. onLayout recomputes every scale
 * against the final size. onDraw builds a matrix per page with prepareMatrix and paints it with
 * drawPage. The three placeholder bitmaps are decoded once into a static map shared by all
 * instances and are recognised by reference.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.belvalin.AttrIds;
import com.belvalin.R;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.config.AppSettings;
import com.belvalin.core.image.cache.disk.bitmap.BitmapCache;
import com.belvalin.mvp.ui.main.newslist.image.ImageDisplayConfig;
import com.brivotec.utils.CollectionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MultiImageView extends View {
    /**
     * Keys 0 to 2 are inserted in order, so valueAt(i) is the placeholder for key i. The map is
     * shared by every instance of this class and its subclasses.
     */
    protected static SparseArray defaultBitmaps = new SparseArray();
    /**
     * RGB_565 decoding drops alpha and uses two bytes per pixel.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private float offsetX;
    private float offsetY;
    protected final Matrix matrix;
    protected float defaultScale;
    protected BitmapShader shader;
    protected Paint paint;
    protected List items;
    protected List urls;
    protected int pageWidth;
    /**
     * Per-page scales keyed by page index, filled by putBitmap and refreshed in onLayout. They are
     * read only for bitmaps that are not placeholders.
     */
    protected SparseArray scales;
    protected int spacing;
    protected int imageCount;
    protected SparseArray bitmaps;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.matrix = new Matrix();
        this.defaultScale = 1.0f;
        this.paint = new Paint(1);
        this.urls = new ArrayList();
        this.scales = new SparseArray();
        // Gap in pixels between pages.
        this.spacing = 8;
        this.bitmaps = new SparseArray();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.MultiImageView, defStyle, 0);
        // The page count comes from the first attribute of the styleable array and defaults to 3.
        this.imageCount = a.getInt(0, 3);
        a.recycle();
        loadDefaultBitmaps(context);
    }

    public static void loadDefaultBitmaps(Context context) {
        // Decoding happens only while the shared map is empty, so every constructor can call this
        // cheaply.
        if (defaultBitmaps.size() == 0) {
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            for (int i = 0; i < 3; i++) {
                int filePath;
                switch (i) {
                    case 1:
                        filePath = R.drawable.image_placeholder_second;
                        break;
                    case 2:
                        filePath = R.drawable.image_placeholder_third;
                        break;
                    default:
                        filePath = R.drawable.image_placeholder_first;
                        break;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), filePath, decodeOptions);
                defaultBitmaps.put(i, bitmap);
            }
        }
    }

    /**
     * True only on a mobile connection with image mode 2, and then no network load is started.
     */
    final boolean shouldUseLocalCache() {
        return BelvaLinApp.getInstance().getNetworkState().isMobile() && AppSettings.getInstance().getImageMode() == 2;
    }

    private void loadImage2(int position, String url) {
        if (shouldUseLocalCache()) {
            // In that mode a missing cache entry leaves the placeholder on the page.
            Bitmap bitmap = BitmapCache.get(url);
            if (bitmap == null) {
                bitmap = getDefaultBitmap(position);
            }
            putBitmap(position, bitmap);
            return;
        }
        ImageLoader.getInstance().loadImage(url, ImageDisplayConfig.getDisplayOptions(), new ImageLoadCallback(this, position));
    }

    /**
     * Identity comparison: a loaded bitmap with the same pixels as a placeholder still counts as
     * loaded.
     */
    protected static boolean isDefaultBitmap(Bitmap bitmap) {
        int count = defaultBitmaps.size();
        boolean isDefaultBitmap = false;
        for (int i = 0; i < count; i++) {
            if (bitmap == defaultBitmaps.valueAt(i)) {
                isDefaultBitmap = true;
                break;
            }
        }
        return isDefaultBitmap;
    }

    private Bitmap getDefaultBitmap(int pageIndex) {
        // Placeholders cycle by page index. For example, page 4 with three placeholders gets
        // valueAt(1).
        return (Bitmap) defaultBitmaps.valueAt(pageIndex % defaultBitmaps.size());
    }

    protected float computeScale(int pageIndex, Bitmap bitmap) {
        if (bitmap == null) {
            return 1.0f;
        }
        this.pageWidth = computeItemWidth(getMeasuredWidth() - (getPaddingLeft() + getPaddingRight()));
        int maxPageHeight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Cover fit. On a 328 x 300 page, a 400 x 200 bitmap gives 120000 > 65600, so the scale is
        // 300 / 200 = 1.5, and the 600-pixel width is cropped by the page rectangle.
        if (bitmapWidth * maxPageHeight > this.pageWidth * bitmapHeight) {
            return ((float) maxPageHeight) / ((float) bitmapHeight);
        }
        return ((float) this.pageWidth) / ((float) bitmapWidth);
    }

    /**
     * Fits the first placeholder inside a page, shrinking it only when it is larger in either
     * dimension, otherwise keeping 1.5. For example, a 100 x 80 bitmap on a 328 x 300 page becomes
     * 150 x 120 with offsets 89 and 90.
     */
    protected float computeSingleScale(Bitmap bitmap) {
        float scale = 1.5f;
        if (bitmap == null) {
            return 1.5f;
        }
        int maxPageWidth = computeItemWidth((getWidth() - getPaddingLeft()) - getPaddingRight());
        int maxPageHeight = (getHeight() - getPaddingTop()) - getPaddingBottom();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        this.pageWidth = maxPageWidth;
        if (bitmapWidth > maxPageWidth || bitmapHeight > maxPageHeight) {
            scale = Math.min(((float) maxPageWidth) / ((float) bitmapWidth), ((float) maxPageHeight) / ((float) bitmapHeight));
        }
        this.offsetX = (float) Math.round((maxPageWidth - bitmapWidth * scale) * 0.5f);
        this.offsetY = (float) Math.round((maxPageHeight - bitmapHeight * scale) * 0.5f);
        return scale;
    }

    protected float getPageScale(Bitmap bitmap, int pageIndex) {
        // Every entry in bitmaps went through putBitmap, so a scale exists for its page. Scales
        // that are not positive fall back to 1.5.
        float scale = isDefaultBitmap(bitmap) ? this.defaultScale : ((Float) this.scales.get(pageIndex)).floatValue();
        if (scale <= 0.0f) {
            return 1.5f;
        }
        return scale;
    }

    protected int computeItemWidth(int actualWidth) {
        // With 1000 usable pixels, three images and spacing 8, this gives (1000 - 16) / 3 = 328.
        // Integer division drops the remainder.
        return (actualWidth - ((this.imageCount - 1) * this.spacing)) / this.imageCount;
    }

    protected void drawPage(Canvas canvas, int pageIndex) {
        canvas.save();
        // Page i starts at i * (pageWidth + spacing), for example 0, 336 and 672 for 328-wide
        // pages.
        canvas.translate((float) ((this.pageWidth + this.spacing) * pageIndex), 0.0f);
        // The rectangle bounds what the shader paints. Its right edge is pageWidth in the
        // translated space, so a cover-fit bitmap's excess is not drawn.
        canvas.drawRect((float) getPaddingLeft(), (float) getPaddingTop(), (float) this.pageWidth, (float) getMeasuredHeight(), this.paint);
        canvas.restore();
    }

    public void setImages(List items) {
        // An empty list leaves the previous images in place. Only the first min(imageCount, size)
        // items are loaded, and later pages fall back to placeholders in getBitmap.
        if (!CollectionUtils.isEmpty(items)) {
            this.items = items;
            this.urls.clear();
            // Clearing first means pages of the previous list show placeholders until their new
            // bitmaps arrive.
            this.bitmaps.clear();
            this.scales.clear();
            int min = Math.min(this.imageCount, items.size());
            for (int i = 0; i < min; i++) {
                ImageItem item = ((ImageItem) this.items.get(i)).image;
                this.urls.add(i, item.url);
                if (item.isEmpty()) {
                    putBitmap(i, getDefaultBitmap(i));
                } else {
                    loadImage2(i, item.url);
                }
            }
        }
    }

    /**
     * False when no urls are stored, when the position is past the list, or when the stored url
     * differs.
     */
    protected boolean isSameUrl(int position, String url) {
        return !CollectionUtils.isEmpty(this.urls) && position < this.urls.size() && ((String) this.urls.get(position)).equals(url);
    }

    protected Bitmap getBitmap(int pageIndex) {
        Bitmap bitmap = null;
        if (pageIndex >= 0) {
            bitmap = (Bitmap) this.bitmaps.get(pageIndex);
        }
        if (bitmap == null) {
            return getDefaultBitmap(pageIndex);
        }
        return bitmap;
    }

    protected void prepareMatrix(Bitmap bitmap, int pageIndex) {
        setMatrixScale(bitmap, pageIndex);
        if (isDefaultBitmap(bitmap)) {
            this.matrix.postTranslate((float) Math.round(this.offsetX), (float) Math.round(this.offsetY));
        }
    }

    protected void putBitmap(int pageIndex, Bitmap bitmap) {
        this.bitmaps.put(pageIndex, bitmap);
        // The scale is taken from the measured size at the moment of the put. Before measurement
        // it comes out as 0 and is recomputed in onLayout.
        this.scales.put(pageIndex, Float.valueOf(computeScale(pageIndex, bitmap)));
        invalidate();
    }

    protected void setMatrixScale(Bitmap bitmap, int pageIndex) {
        this.matrix.reset();
        float scale = getPageScale(bitmap, pageIndex);
        this.matrix.setScale(scale, scale);
    }

    public int getImageCount() {
        return this.imageCount;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach every page draws its placeholder until bitmaps are put again. The scales
        // map is kept.
        this.bitmaps.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < this.imageCount; i++) {
            Bitmap bitmap = getBitmap(i);
            prepareMatrix(bitmap, i);
            // A new shader per page binds that page's bitmap and matrix. CLAMP repeats edge pixels
            // wherever the scaled bitmap does not reach the rectangle.
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader.setLocalMatrix(this.matrix);
            this.paint.setShader(this.shader);
            drawPage(canvas, i);
            // Removing the shader afterwards keeps the paint from holding a bitmap between frames.
            this.paint.setShader(null);
            this.shader = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < this.bitmaps.size(); i++) {
            int key = this.bitmaps.keyAt(i);
            // Replaces scales computed before measurement with ones based on the laid-out size.
            this.scales.put(key, Float.valueOf(computeScale(key, (Bitmap) this.bitmaps.valueAt(i))));
        }
        // Only the first placeholder decides defaultScale, and every placeholder page then uses
        // it.
        this.defaultScale = computeSingleScale((Bitmap) defaultBitmaps.valueAt(0));
    }
}
