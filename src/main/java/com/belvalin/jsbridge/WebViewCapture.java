/*
 * Captures a rectangle of a WebView's rendered content and writes it to an image file.
 * captureToFile reads the rectangle and a corner radius, all in dp, from the image_coordinate
 * object. It draws and crops synchronously on the calling thread through captureRegion, which
 * rounds the corners with roundCorners when the radius is positive. It then saves the image at
 * quality 80 on a new max-priority thread and passes the saved path to the callback.
 */
package com.belvalin.jsbridge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.support.BitmapSaver;

import java.io.File;

import org.json.JSONObject;

public final class WebViewCapture {

    /**
     *
     * @param file  保存image
     * @param callback 回调
     */
    public static void captureToFile(final WebView webView, final File file, JSONObject params, final CaptureCallback callback){
        // A null WebView returns at once, and the callback is never notified.
        if(webView == null){
            return;
        }

        final float radius;

        //image coordinate
        JSONObject imageCoordinate = params.optJSONObject("image_coordinate");
        final float x = (float) imageCoordinate.optDouble("x");
        final float y = (float) imageCoordinate.optDouble("y");
        final float w = (float) imageCoordinate.optDouble("w");
        final float h = (float) imageCoordinate.optDouble("h");
        radius = (float) imageCoordinate.optDouble("r");


        // The region is drawn and cropped here, on the WebView's own thread; only the save runs on
        // the worker. A capture that throws ends without notifying the callback.
        Bitmap captured = null;
        try {
            captured = captureRegion(webView, x, y, w, h, radius);
        }catch (Exception e){
            e.printStackTrace();
        }
        final Bitmap result = captured;
        // The saver thread only reads the final captured bitmap; when the capture failed or
        // returned null, it exits without notifying the callback.
        Thread t = new Thread(){
            @Override
            public void run(){
                try {
                    if(result == null){
                        return;
                    }
                    String path = BitmapSaver.saveBitmap(result, file.getAbsolutePath(), 80);
                    // The callback fires only for a non-empty saved path, and it runs on the saver
                    // thread, not on the caller's thread.
                    if(!TextUtils.isEmpty(path) && callback != null){
                        callback.onCaptured(path);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }


    private static Bitmap captureRegion(WebView webView, float x, float y, float w, float h, float radius){
        // Non-positive width or height yields null, which captureToFile treats as a failed
        // capture.
        if(webView == null || w <= 0 || h <= 0){
            return null;
        }
        webView.buildDrawingCache();
        Bitmap cache = webView.getDrawingCache();
        BelvaLinApp context = BelvaLinApp.getInstance();
        // Every coordinate is converted from dp to pixels with ScreenUtils.dpToPx before the
        // drawing cache is cropped.
        Bitmap ret = Bitmap.createBitmap(cache,
                ScreenUtils.dpToPx(context, x),
                ScreenUtils.dpToPx(context, y),
                ScreenUtils.dpToPx(context, w),
                ScreenUtils.dpToPx(context, h)
        );
        // The drawing cache is freed once the crop has been taken from it.
        webView.destroyDrawingCache();

        // A radius of 0.0001 or less counts as no rounding, and the plain rectangular crop is
        // returned.
        if(radius <= 0.0001f){
            return ret;
        }

        return roundCorners(ret, ScreenUtils.dpToPx(context, radius));
    }


    /**
     * create round corners bitmap with radius
     * @param source        source bitmap
     * @param radius        in pixel
     * @return new bitmap with round corners
     */
    private static Bitmap roundCorners(Bitmap source, float radius){
        // ARGB_4444 keeps an alpha channel, so the cut-off corners can stay transparent, at
        // reduced colour depth.
        Bitmap destination = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(destination);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        // Clears the canvas to transparent, then paints an opaque white rounded rectangle that
        // serves as the mask.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the mask was painted, so the area outside the
        // rounded corners stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return destination;
    }


    public interface CaptureCallback{
        void onCaptured(String localPath);
    }

}
