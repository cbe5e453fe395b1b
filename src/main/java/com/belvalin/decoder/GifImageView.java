package com.belvalin.decoder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that plays GIF bytes. Until play is called, or when the bytes are not an animated
 * GIF, it shows an image like a plain ImageView.
 */
public class GifImageView extends ImageView {
    private Movie movie;
    private byte[] bytes;
    private long startTime;
    private boolean playing;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the GIF to play; playback stops until play is called again.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        this.playing = false;
        this.movie = bytes != null ? Movie.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * Plays the bytes from setBytes in a loop. Bytes that hold no animation are shown as a still
     * image.
     */
    public void play() {
        if (movie == null || movie.duration() <= 0) {
            if (bytes != null) {
                setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
            return;
        }
        setImageDrawable(null);
        startTime = SystemClock.uptimeMillis();
        playing = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!playing || movie == null) {
            super.onDraw(canvas);
            return;
        }
        int time = (int) ((SystemClock.uptimeMillis() - startTime) % movie.duration());
        movie.setTime(time);
        // The frame is scaled to fit the view and centred.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
