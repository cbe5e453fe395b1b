/*
 * Draws a row of equal-width vertical bars that stand on the bottom padding line, and animates
 * their heights as a sine wave. XML attributes set the colour, bar count, width in dp and tick
 * interval. onSizeChanged builds the bars with random heights and spreads them across the width,
 * and onDraw paints them. startAnimation drives a main-looper Handler that recomputes the heights,
 * redraws and reschedules itself until stopAnimation clears it.
 */
package com.brivotec.comment.display.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.brivotec.comment.R;
import com.brivotec.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoiceWaveView extends View {
    private List<WavePointer> pointers = new ArrayList<>();

    private Paint paint;
    private float baseline;
    private float pointerSpacing;
    private float pointerWidth;
    private float pointerX;
    private int pointerColor = Color.RED;
    /**
     * Like pointerWidth and pointerSpeed, this stays 0 when the view is created without
     * attributes.
     */
    private int pointerNum;

    public boolean running = false;

    private Handler handler;
    private int pointerSpeed;

    public VoiceWaveView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Colour, count, width and speed are read only from XML attributes, while the Paint is built
     * in every case.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceWaveView);
            try {
                pointerColor = typedArray.getColor(R.styleable.VoiceWaveView_pointer_color, Color.RED);
                pointerNum = typedArray.getInt(R.styleable.VoiceWaveView_pointer_num, 4);
                // The width attribute is given in dp and stored in pixels.
                pointerWidth = ScreenUtils.dp2px(getContext(), typedArray.getFloat(R.styleable.VoiceWaveView_pointer_width, 5));
                pointerSpeed = typedArray.getInt(R.styleable.VoiceWaveView_pointer_speed, 100);
            } finally {
                typedArray.recycle();
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pointerColor);
    }

    /**
     * The Handler is rebuilt on each start, so x begins again at 0.
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            //sin曲线的自变量
            float x = 0f;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                for (int i = 0; i < pointers.size(); i++) {
                    // Each bar is one radian ahead of the previous one; at x = 0, bar 1 gets |sin
                    // 1| ≈ 0.84 of the height between the top padding and the baseline.
                    float amplitude = (float) Math.abs(Math.sin(x + i));
                    pointers.get(i).setHeight((baseline - getPaddingTop()) * amplitude);
                }

                // Once running is false the handler stops rescheduling, so the wave freezes at its
                // last heights.
                if (running) {
                    handler.sendEmptyMessageDelayed(0, pointerSpeed);
                    invalidate();
                    // Advancing x by 0.1 per tick moves the wave by one radian every ten ticks.
                    x += 0.1;
                }
            }
        };
    }

    /**
     * The guard keeps a second call from starting a second message loop.
     */
    public void startAnimation() {
        if (!running) {
            initHandler();
            handler.sendEmptyMessage(0);
            running = true;
        }
    }

    public void stopAnimation() {
        try {
            running = false;
            if(handler == null) {
                return;
            }
            // Removing all pending messages ends the loop at once rather than after one more tick.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars are laid out left to right, starting at the left padding.
        pointerX = getPaddingLeft() + 0;
        for (int i = 0; i < pointers.size(); i++) {
            canvas.drawRect(pointerX,
                    baseline - pointers.get(i).getHeight(),
                    pointerX + pointerWidth,
                    baseline,
                    paint);
            pointerX += (pointerWidth + pointerSpacing);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The baseline is the bottom of the content area, and bars grow upward from it.
        baseline = getHeight() - getPaddingBottom();
        Random random = new Random();
        if (pointers != null) {
            pointers.clear();
        }
        for (int i = 0; i < pointerNum; i++) {
            // Starting heights are random multiples of a tenth, from 0.1 to 1.0 of the content
            // height.
            pointers.add(new WavePointer((float) ((random.nextInt(10) + 1) * 0.1 *
                    (getHeight() - getPaddingBottom() - getPaddingTop()))));
        }
        // The gaps share the width left over after the bars: with a content width of 100 px and
        // four bars of 10 px, each gap is (100 - 40) / 3 = 20 px, so the last bar ends exactly at
        // the right padding.
        pointerSpacing = (getWidth() - getPaddingLeft() - getPaddingRight()
                - pointerWidth * pointerNum) / (pointerNum - 1);
    }


    /**
     * Holds one bar's current height in pixels; the handler writes it and onDraw reads it.
     */
    public static class WavePointer {
        private float height;

        public WavePointer(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }
}
