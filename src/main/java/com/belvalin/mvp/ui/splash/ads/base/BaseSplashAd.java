/*
 * Shared countdown and click handling for splash ads. show stores the container, the data and a
 * countdown start taken from the config, and subclasses call startCountdown once the ad is on
 * screen. A runnable on SplashActivity.mainHandler then ticks once a second until it posts a close
 * event. A click pauses the countdown, and a later resume or a second click closes the ad.
 */
package com.belvalin.mvp.ui.splash.ads.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.ads.widgets.AdsImageView;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.R;
import com.belvalin.support.DebugLog;
import com.belvalin.statistics.Analytics;
import com.belvalin.common.events.AdEvent;

import de.greenrobot.event.EventBus;

public abstract class BaseSplashAd<T> implements SplashAdView<T> {

    protected final Bundle extras = new Bundle();
    protected ViewGroup container;
    protected AdsImageView imageView;
    protected TextView skipText;

    protected boolean clicked = false;
    protected boolean countdownStarted = false;
    protected int countdown;

    protected String skipFormat = "";

    protected T data;

    /**
     * Each tick lowers countdown and refreshes the skip text; with show_time 3 the text reads 2,
     * 1, 0, and AdEvent.close is posted about three seconds after startCountdown.
     */
    protected Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            updateSkipText();

            if (countdown <= 0) {
                EventBus.getDefault().post(AdEvent.close());
            } else {
                SplashActivity.mainHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    @Override
    public void resume() {
        DebugLog.logError("", "### resume isClicked : " + clicked);

        // After a click, countdown is set to 1 and the runnable runs after 10 ms, dropping it to 0
        // and posting close.
        if (clicked) {
            countdown = 1;
            SplashActivity.mainHandler.postDelayed(countdownRunnable, 10);
        }
    }

    @Override
    public void show(ViewGroup container, T data) {
        this.container = container;
        this.data = data;
        this.countdown = SplashAdConfig.getInstance().getShowTime();
        this.skipFormat = container.getContext().getString(R.string.click_skip_ad);
    }

    /**
     * Ignored until startCountdown has run. The first click stops the countdown by clearing every
     * pending callback on the shared handler, not only this runnable; a second click closes the
     * ad.
     */
    public void clickAd() {
        if (!countdownStarted) {
            return;
        }

        DebugLog.logError("", "### clickAd isClicked : " + clicked);
        if (clicked) {
            EventBus.getDefault().post(AdEvent.close());
        } else {
            clicked = true;
            SplashActivity.mainHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void startCountdown() {
        // Clearing first keeps a second call from running two tick chains at once.
        SplashActivity.mainHandler.removeCallbacksAndMessages(null);
        SplashActivity.mainHandler.postDelayed(countdownRunnable, 1000);
        countdownStarted = true;
    }

    protected void updateSkipText() {
        if (skipText == null) {
            return;
        }
        // A skipFormat that does not take one integer makes String.format throw, and the plain
        // resource text is shown instead.
        try {
            skipText.setText(String.format(skipFormat, countdown));
        } catch (Exception e) {
            skipText.setText(R.string.click_skip_ad);
        }
    }

    protected void skip() {
        Analytics.trackEvent("splash_click_skip", extras);

        SplashActivity.mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(AdEvent.close());
    }

    @Override
    public void release() {
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }

        if (container != null) {
            container.removeAllViews();
        }
        // Resetting clicked keeps a later resume from closing the ad right away.
        clicked = false;
        container = null;
    }
}
