/*
 * Draws the watermarked share image and saves it. renderWatermarkedImage builds an RGB_565 canvas,
 * draws the banner, picture, logo and title, and writes a quality-80 JPEG through
 * saveBitmapToJpeg. The output path comes from getSharedImageFile. getShareImageFile reuses an
 * existing decodable file for the article, or else captures a bitmap from a view and renders it.
 * paddingPx and bannerHeightPx are computed from the first context used and kept in static fields.
 */
package com.belvalin.share2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.storage.CacheDirs;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.search.highlight.SearchTextFormatter;
import com.belvalin.R;
import com.simple.database.utils.IOUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds the share image and saves it as JPEG in the "BelvaLin-Shared" cache folder. Layout: a
 * banner with two logos, the picture scaled to 300 dp wide with a logo in its lower left corner,
 * then the bold title.
 */
public final class ShareImageRenderer {

    /**
     * Zero means not yet computed. The first call to renderWatermarkedImage sets it to 12 dp at
     * that context's density.
     */
    private static int paddingPx;

    /**
     * Set once to 45 dp, like paddingPx.
     */
    private static int bannerHeightPx;

    /**
     * Takes the bitmap straight from an ImageView's BitmapDrawable when there is one. Otherwise it
     * measures and lays out the container without constraints and draws sourceView onto a white
     * bitmap.
     */
    private static Bitmap captureViewBitmap(View container, View sourceView) {
        Bitmap bitmap = null;

        if (container == null || sourceView == null) {
            return null;
        }

        if (sourceView instanceof ImageView) {
            ImageView imageView = (ImageView) sourceView;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        if (bitmap == null) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            container.measure(width, height);
            container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
            // When measuring gives zero, the fallback is screen width minus 200 px by 320 dp. For
            // example, a 1080 px screen gives 880 px.
            width = sourceView.getMeasuredWidth() > 0 ? sourceView.getMeasuredWidth() : ScreenUtils.getScreenWidth(container.getContext()) - 200;
            height = sourceView.getMeasuredHeight() > 0 ? sourceView.getMeasuredHeight() : ScreenUtils.dp2px(container.getContext(), 320);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFFFFFFFF);
            sourceView.draw(canvas);
        }
        return bitmap;
    }

    public static File getSharedImageFile(Context context, String url) {
        File shareImageDir = CacheDirs.getCacheSubDir(context, "BelvaLin-Shared");
        // The name is the argument with slashes replaced by underscores and "_shared.jpg" appended.
        // Callers pass an article URL or a file name taken from an image URL.
        return new File(shareImageDir, url.replace('/', '_') + "_shared.jpg");
    }

    public static File getShareImageFile(View container, View sourceView, NewsItem item) {
        if (container == null || sourceView == null) {
            return null;
        }

        Context context = container.getContext();

        // The cached result is keyed by the article URL, so each article keeps one share file.
        File shareCacheFile = getSharedImageFile(context, item.url);

        Log.e("", "### share cache file : " + shareCacheFile.getAbsolutePath());

        if (shareCacheFile != null && shareCacheFile.exists()) {
            // A file that exists but no longer decodes is rendered again instead of returned.
            Bitmap bitmap = BitmapFactory.decodeFile(shareCacheFile.getAbsolutePath());
            if (bitmap != null) {
                return shareCacheFile;
            }
        }

        Bitmap bitmap = captureViewBitmap(container, sourceView);

        Log.e("", "### cache bitmap : " + bitmap);

        if (bitmap == null) {
            return null;
        }

        return renderWatermarkedImage(item, context, bitmap, item.url);
    }

    private static void showDownloadingToast(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.show(context.getApplicationContext(), R.string.downloading);
            }
        });
    }

    public static File renderWatermarkedImage(NewsItem item, Context context, Bitmap bitmap, String imageUrl) {
        if (bitmap == null) {
            showDownloadingToast(context);
            return null;
        }

        if (paddingPx == 0) {
            paddingPx = ScreenUtils.dp2px(context, 12f);
        }
        if (bannerHeightPx == 0) {
            bannerHeightPx = ScreenUtils.dp2px(context, 45);
        }

        int contentWidth = ScreenUtils.dp2px(context, 300);
        // Height keeps the aspect ratio, multiplying before dividing in integers. At density 3,
        // contentWidth is 900 px, and a 600x400 bitmap gives 400*900/600 = 600.
        int contentHeight = bitmap.getHeight() * contentWidth / bitmap.getWidth();
        // At density 3 this is 900 + 2*36 = 972 px.
        int shareWidth = contentWidth + paddingPx * 2;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float textSizePx = ScreenUtils.sp2px(context, 15f);
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String titleContent = SearchTextFormatter.stripHighlight(item.title);

        // The title wraps at contentWidth with normal line spacing and font padding included, and
        // its height sets the bottom part of the image.
        StaticLayout titleLayout = new StaticLayout(titleContent, textPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);

        // At density 3, the height is 135 banner + 600 picture + 36 + title + 36.
        int shareHeight = bannerHeightPx + contentHeight + paddingPx + titleLayout.getHeight() + paddingPx;

        Bitmap shareBitmap = Bitmap.createBitmap(shareWidth, shareHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(shareBitmap);

        int drawX = 0;
        int drawY = 0;

        // fill background color
        canvas.drawColor(0xFFFFFFFF);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // draw app logo
        Resources res = context.getResources();

        drawX = paddingPx;
        drawY = 0;

        // The app logo is scaled to 80% of 188x44 dp.
        int width = (int) (ScreenUtils.dp2px(context, 188f) * 0.8f);
        int height = (int) (ScreenUtils.dp2px(context, 44f) * 0.8f);

        Bitmap watermarkAppLogo = BitmapFactory.decodeResource(res, R.drawable.ic_watermark_applogo);

        watermarkAppLogo = Bitmap.createScaledBitmap(watermarkAppLogo, width, height, true);

        // Centred vertically in the banner: (bannerHeightPx - logo height) / 2.
        drawY = (bannerHeightPx - watermarkAppLogo.getHeight()) / 2;

        canvas.drawBitmap(watermarkAppLogo, drawX, drawY, paint);

        // Each decoded logo is recycled once drawn, because the canvas keeps only the drawn
        // pixels.
        watermarkAppLogo.recycle();

        // draw google play slogan
        width = (int) (ScreenUtils.dp2px(context, 120f) * 0.8f);
        height = (int) (ScreenUtils.dp2px(context, 36f) * 0.8f);

        Bitmap watermarGoogleSloganLogo = BitmapFactory.decodeResource(res, R.drawable.ic_watermark_googleplay);

        watermarGoogleSloganLogo = Bitmap.createScaledBitmap(watermarGoogleSloganLogo, width, height, true);

        // Right-aligned, with the same padding as the left logo.
        drawX = shareWidth - paddingPx - watermarGoogleSloganLogo.getWidth();
        drawY = (bannerHeightPx - watermarGoogleSloganLogo.getHeight()) / 2;

        canvas.drawBitmap(watermarGoogleSloganLogo, drawX, drawY, paint);

        watermarGoogleSloganLogo.recycle();

        // draw share image
        drawX = paddingPx;
        drawY = bannerHeightPx;

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, contentWidth, contentHeight, true);
        canvas.drawBitmap(scaledBitmap, drawX, drawY, paint);

        // createScaledBitmap may return the input itself when the size already matches, and the
        // caller's bitmap must not be recycled here.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }

        // draw belvalin logo
        width = (int) (ScreenUtils.dp2px(context, 230f) * 0.45f);
        height = (int) (ScreenUtils.dp2px(context, 59f) * 0.45f);

        Bitmap watermarkBelvaLinLogo = BitmapFactory.decodeResource(res, R.drawable.ic_watermark_belvalin);

        watermarkBelvaLinLogo = Bitmap.createScaledBitmap(watermarkBelvaLinLogo, width, height, true);

        // Indented by 1.3 times the padding: 46.8 px at a padding of 36 px.
        float logoX = (float) (paddingPx + paddingPx * 0.3);
        // The logo's bottom edge lines up with the bottom of the picture.
        drawY = bannerHeightPx + contentHeight - watermarkBelvaLinLogo.getHeight();

        canvas.drawBitmap(watermarkBelvaLinLogo, logoX, drawY, paint);

        watermarkBelvaLinLogo.recycle();

        // draw title
        drawX = paddingPx;
        // Drawn at the layout's translated origin, leaving one padding below the title.
        drawY = shareHeight - paddingPx - titleLayout.getHeight();

        canvas.save();
        canvas.translate(drawX, drawY);
        titleLayout.draw(canvas);
        canvas.restore();

        // Named from the imageUrl argument, which callers pass as an article URL or as a file name
        // taken from an image URL.
        File shareCacheFile = getSharedImageFile(context, imageUrl);

        // A failed save returns null instead of the file.
        if (saveBitmapToJpeg(shareBitmap, shareCacheFile.getAbsolutePath(), 80).isEmpty()) {
            return null;
        }

        return shareCacheFile;
    }

    /**
     * Compresses into memory first and then writes the bytes to the file. Returns the absolute
     * path, or "" when file creation, compression or writing throws. An existing file is not an
     * error, and its contents are replaced.
     */
    public static String saveBitmapToJpeg(Bitmap bm, String fileName, int quality) {
        File output = new File(fileName);
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;

        try {
            output.createNewFile();
        } catch (Exception ee) {
            return "";
        }

        try {
            baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] byteArray = baos.toByteArray();

            IOUtils.closeSilently(baos);
            // Setting this to null keeps the finally block from closing the stream a second time.
            baos = null;

            bos = new BufferedOutputStream(new FileOutputStream(output));
            bos.write(byteArray);
            bos.flush();
        } catch (Exception e) {
            return "";
        } finally {
            IOUtils.closeSilently(baos);
            IOUtils.closeSilently(bos);
        }

        return output.getAbsolutePath();
    }
}
