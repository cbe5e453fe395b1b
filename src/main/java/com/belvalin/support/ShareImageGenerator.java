/*
 * Renders text into a shareable PNG: a screen-wide white image with the text laid out inside a
 * 10dp margin and a footer bitmap below it, saved to the belvalin_share cache folder. generate
 * drives a fixed order of steps that share state through fields: buildLayout sizes the image,
 * brightenPixels fills it, drawText sets contentY, drawFooter places the footer from contentY, and
 * saveToFile writes the file and stores its timestamp in ElectionPrefs. getSavedFile rebuilds the
 * file name from that stored timestamp.
 */
package com.belvalin.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.io.IoUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.elections.preferences.ElectionPrefs;
import com.belvalin.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImageGenerator {

    private int width;
    private int margin;
    private int height;
    private String text;
    private String title;

    private TextPaint textPaint;
    private Paint paint;
    private StaticLayout layout;
    private Bitmap footer;
    private Context context;
    /**
     * Y offset below the text; buildLayout and drawText both write it and drawFooter reads it.
     */
    private int contentY;

    /**
     * Public and set lazily by getInstance; every generate call shares this instance and its
     * fields.
     */
    public static ShareImageGenerator instance;

    private ShareImageGenerator() {
        // 获取宽度
        this.width = ScreenUtils.getScreenWidth(BelvaLinApp.getInstance());
        this.margin = ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 10.0F);
    }

    public static synchronized ShareImageGenerator getInstance() {
        if (instance == null) {
            instance = new ShareImageGenerator();
        }
        return instance;
    }

    /**
     * Fills a fresh array instead of reading the bitmap, and any channel ORed with 0xff is 255, so
     * each pixel becomes opaque white before anything is drawn. Width and height must already be
     * set by buildLayout.
     */
    private void brightenPixels(Bitmap bitmap) {
        int[] pixels = new int[width * height];
        int R, G, B;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                R = (pixels[index] >> 16) & 0xff;
                G = (pixels[index] >> 8) & 0xff;
                B = pixels[index] & 0xff;
                R = R | 0xff;
                G = G | 0xff;
                B = B | 0xff;
                pixels[index] = 0xff000000 | (R << 16) | (G << 8) | B;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        canvas.translate(margin, margin);
        layout.draw(canvas);
        contentY = layout.getHeight() + margin;
        canvas.restore();
    }

    private void saveToFile(Bitmap bitmap) {
        long timestamp = System.currentTimeMillis();
        File dir = StorageUtils.getOwnCacheDirectory(context, "/belvalin_share/");
        // The timestamp in the name is the same value saveToFile stores, which lets getSavedFile
        // find the file again.
        File file = new File(dir, "election_share_" + timestamp + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(out);
        }

        // Stored after the write whether or not the write succeeded; getSavedFile also checks that
        // the file exists.
        ElectionPrefs.setVoteShareTime(context, timestamp);
    }

    private void drawFooter(Canvas canvas) {
        canvas.save();
        canvas.translate(margin, contentY);
        Paint paint = getPaint();
        // The footer sits 5dp below contentY, matching the gap that buildLayout added to the
        // height.
        canvas.drawBitmap(footer, 0, ScreenUtils.dpToPx(context, 5.0F), paint);
        canvas.restore();
    }

    private TextPaint getTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            // Built once, using the context of the first generate call; 14sp is converted to
            // pixels with that context's display metrics.
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
            textPaint.setColor(BelvaLinApp.getInstance().getResources().getColor(R.color.color_333333));
        }
        return textPaint;
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        return paint;
    }

    private void buildLayout() {
        TextPaint textPaint = getTextPaint();
        // Wraps the text to the image width minus both margins, with 1.2 line spacing plus 0.1px
        // extra. Footer must already be set, because its height feeds the total.
        layout = new StaticLayout(text, textPaint, width - 2 * margin, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.1f, false);
        // Sets the bitmap height: a 300px layout with a 30px margin gives 330, and the footer with
        // its 5dp gap is added below that.
        contentY = layout.getHeight() + ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 10.0F);

        // 计算最终高度
        height = contentY + ScreenUtils.dpToPx(BelvaLinApp.getInstance(), 5.0F) + footer.getHeight();
    }

    /**
     * Order matters: the layout must exist before the bitmap is sized, the white fill must come
     * before drawing so it does not wipe the text, and drawText must run before drawFooter, which
     * reads contentY. Footer must be non-null.
     */
    public void generate(Context context, String text, String title, Bitmap footer) {
        this.context = context;
        this.text = text;
        this.title = title;
        this.footer = footer;

        buildLayout();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        brightenPixels(bitmap);

        Canvas canvas = new Canvas(bitmap);

        drawText(canvas);

        drawFooter(canvas);

        saveToFile(bitmap);
    }

    public File getSavedFile() {
        // Uses the context from the last generate call, or the application context if there was none;
        // 0 means no share image has been recorded.
        Context context = this.context != null ? this.context : BelvaLinApp.getInstance();
        long timestamp = ElectionPrefs.getVoteShareTime(context);
        // Null is also returned when the stored file no longer exists.
        if (timestamp == 0) {
            return null;
        }

        File dir = StorageUtils.getOwnCacheDirectory(context, "/belvalin_share/");
        File file = new File(dir, "election_share_" + timestamp + ".png");
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }
}
