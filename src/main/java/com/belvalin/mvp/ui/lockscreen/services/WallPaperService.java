package com.belvalin.mvp.ui.lockscreen.services;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.belvalin.support.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies the system wallpaper for the lock screen. A client binds and sends message 1 with its
 * messenger in replyTo; the wallpaper is saved as wallpaper.png in getWallpaperPath, off the main
 * thread, and message 2 answers when that is done (also when it failed, so the client can fall
 * back to loadBlurredWallpaper).
 */
public class WallPaperService extends Service {

    private static final String TAG = "##wallpaper";
    private static final int MSG_REGISTER = 1;
    private static final int MSG_WALLPAPER_READY = 2;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER && msg.replyTo != null) {
                saveWallpaper(msg.replyTo);
            }
        }
    });

    /**
     * The folder of the saved wallpaper (wallpaper.png), made when missing.
     */
    public static String getWallpaperPath(Context context) {
        File dir = new File(context.getFilesDir(), "lockscreen");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The system wallpaper (or the built-in one), shrunk and blurred; null when neither can be
     * read.
     */
    public static Bitmap loadBlurredWallpaper(Context context) {
        Bitmap wallpaper = readWallpaper(context);
        if (wallpaper == null) {
            return null;
        }
        int width = Math.max(1, wallpaper.getWidth() / 8);
        int height = Math.max(1, wallpaper.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(wallpaper, width, height, true);
        return blur(small, 4);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void saveWallpaper(final Messenger client) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap wallpaper = readWallpaper(context);
                if (wallpaper != null) {
                    File file = new File(getWallpaperPath(context), "wallpaper.png");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        DebugLog.logError(TAG, "save wallpaper failed: " + e.getMessage());
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                try {
                    client.send(Message.obtain(null, MSG_WALLPAPER_READY));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static Bitmap readWallpaper(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        Drawable drawable = null;
        try {
            drawable = manager.getDrawable();
        } catch (Throwable e) {
            // Reading the user's wallpaper needs a storage permission on newer systems.
            DebugLog.logError(TAG, "wallpaper not readable: " + e.getMessage());
        }
        if (drawable == null) {
            try {
                drawable = manager.getBuiltInDrawable();
            } catch (Throwable e) {
                DebugLog.logError(TAG, "no built-in wallpaper: " + e.getMessage());
            }
        }
        return drawable == null ? null : toBitmap(drawable);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A box blur of the given radius, run across the rows and then down the columns.
     */
    private static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        boxBlur(pixels, temp, w, h, radius, true);
        boxBlur(temp, pixels, w, h, radius, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
