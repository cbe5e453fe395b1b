/*
 * Captures a rectangle of a WebView's rendering as a bitmap, with optional rounded corners, saves
 * it through PromotionCache and posts a NavigationEvent carrying the request parameters.
 * captureAndSave reads dp coordinates from "image_coordinate" and starts a background thread. That
 * thread hands the pixel capture to the main thread and blocks on a latch until it finishes, then
 * saves on its own thread. The static lastCaptureTime links the save to getSavedImageUri, which
 * rebuilds the same cache key. Failures show a toast on the main thread.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.bus.events.NavigationEvent;
import com.belvalin.mvp.ui.promotion.util.PromotionCache;
import com.belvalin.R;
import com.belvalin.fileuri.FileUriHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Captures the image from promotion web page as a Bitmap.
 */
public final class PromotionShareImage {
    /**
     * Cache key of the latest image: set by the capture thread just before each save and read by
     * getSavedImageUri.
     */
    private static long lastCaptureTime;

    /**
     * A white rounded rectangle is drawn on a transparent bitmap, then the source is drawn with
     * SRC_IN, so only pixels inside the rounded shape keep source color and the corners stay
     * transparent; the ARGB_4444 output stores fewer bits per channel than the source may.
     */
    private static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns null when no file exists for the current key, as before any capture or after a
     * failed save.
     */
    public static Uri getSavedImageUri() {
        File flauntImageFile = PromotionCache.getFile("my_promotion_pic", String.valueOf(lastCaptureTime));
        if (flauntImageFile.exists()) {
            Log.e("", "### get flaunt image file : " + flauntImageFile.getName());
            return FileUriHelper.getUriForFile(BelvaLinSdk.getContext(), flauntImageFile, null);
        }

        return null;
    }

    public static void captureAndSave(WebView webview, final JSONObject params) {
        if (webview == null) {
            return;
        }

        final JSONObject image = params.optJSONObject("image_coordinate");

        final float x = (float) image.optDouble("x");
        final float y = (float) image.optDouble("y");
        final float w = (float) image.optDouble("w");
        final float h = (float) image.optDouble("h");
        final float r = (float) image.optDouble("r");

        // A weak reference keeps the thread from holding the WebView alive; if it is gone,
        // captureRegion returns null and the failure toast shows.
        final WeakReference<WebView> viewRef = new WeakReference<WebView>(webview);
        Thread captureThread = new Thread() {
            private void showFailureToast() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(BelvaLinApp.getInstance(), R.string.failed);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    final Bitmap flaunt = captureOnMainThread(viewRef, x, y, w, h, r);

                    if (flaunt == null) {
                        showFailureToast();
                        return;
                    }

                    // The key is set before saving so that getSavedImageUri resolves the same file
                    // name.
                    lastCaptureTime = System.currentTimeMillis();
                    boolean success = PromotionCache.saveBitmap("my_promotion_pic", String.valueOf(lastCaptureTime), flaunt);
                    if (success) {
                        EventBus.getDefault().post(NavigationEvent.create(params.toString()));
                    } else {
                        showFailureToast();
                    }
                } catch (Exception e) {
                    // An exception here ends the capture with a failure toast.
                    e.printStackTrace();
                    showFailureToast();
                }
            }
        };

        captureThread.setPriority(Thread.MAX_PRIORITY);
        captureThread.start();
    }

    /**
     * Must run off the main thread: it posts the capture to the main looper and awaits the latch,
     * which would never open if the caller were the main thread. A RuntimeException thrown during
     * the capture is rethrown here, where captureAndSave turns it into a failure toast.
     */
    private static Bitmap captureOnMainThread(final WeakReference<WebView> viewRef, final float x, final float y,
                                              final float w, final float h, final float r) throws InterruptedException {
        final Bitmap[] result = new Bitmap[1];
        final RuntimeException[] error = new RuntimeException[1];
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = captureRegion(viewRef.get(), x, y, w, h, r);
                } catch (RuntimeException e) {
                    error[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        done.await();
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    /**
     * Returns null for a missing view or a non-positive width or height; otherwise the dp values
     * are converted to pixels, cropped from the drawing cache, and the cache is destroyed.
     */
    private static Bitmap captureRegion(WebView root, float x, float y, float w, float h, float r) {
        if (root == null) {
            return null;
        }

        if (w <= 0 || h <= 0) {
            return null;
        }

        root.buildDrawingCache();
        Bitmap screen = root.getDrawingCache();
        Bitmap flaunt = Bitmap.createBitmap(screen,
                ScreenUtils.dpToPx(BelvaLinApp.getInstance(), x),
                ScreenUtils.dpToPx(BelvaLinApp.getInstance(), y),
                ScreenUtils.dpToPx(BelvaLinApp.getInstance(), w),
                ScreenUtils.dpToPx(BelvaLinApp.getInstance(), h));
        root.destroyDrawingCache();

        // A radius at or below 0.0001 dp counts as no rounding, so the plain crop is returned.
        if (r <= 0.0001f) {
            return flaunt;
        }

        return roundCorners(flaunt, ScreenUtils.dpToPx(BelvaLinApp.getInstance(), r));
    }
}
