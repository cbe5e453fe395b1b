/*
 * Floating share panel on the detail page with Facebook and WhatsApp buttons and a bubble that
 * opens ShareDialog. A platform click notifies the PlatformClickListener, flags the news as shared
 * and starred, and sends a share analytics event. animateIn slides the two buttons up and, for
 * news with pendingRefresh, shows the bubble 800 ms later. show and hide slide the whole layout by
 * translation while fading it. setNews must come before any platform click or animateIn, since
 * both read the news.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import com.belvalin.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.share.ShareDialog;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.EventFactory;

/**
 * Floating share buttons for the detail page. The layout starts shifted 54dp right and down, out
 * of view, and show and hide slide it by that offset.
 */
public class RightShareLayout extends RelativeLayout {

    /**
     * Pixels for 54dp, used both for the initial park and for every hide.
     */
    private int hideOffset;
    private ImageView facebookButton;
    private ImageView whatsappButton;
    /**
     * Read without a null check in onPlatformClick and animateIn.
     */
    private NewsItem news;
    private PlatformClickListener platformListener;
    private View shareBubble;

    public RightShareLayout(Context context) {
        this(context, null);
    }

    public RightShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.detail_right_share_widgets, this);
        initViews();
        bindClickListeners();
    }

    private void onPlatformClick(View v) {
        String platform;
        // Any view other than the Facebook button counts as WhatsApp.
        if (v.getId() == R.id.iv_event_share_fb) {
            platform = "facebook";
        } else {
            platform = "whatsapp";
        }

        if (platformListener != null) {
            platformListener.onPlatformSelected(platform);
        }

        Event event;
        // The news is marked as shared and starred before the event is built.
        EventFactory.putBoolean(news, "is_share", true);
        news.starred = true;
        event = EventFactory.shareEvent(news.url, "articleRight", platform);
        Analytics.getInstance().sendEvent(event);
    }

    private void initViews() {
        hideOffset = ScreenUtils.dp2px(getContext(), 54);
        // Parked off-screen by hideOffset on both axes until show moves it back.
        this.setTranslationX(hideOffset);
        this.setTranslationY(hideOffset);

        shareBubble = findViewById(R.id.share_bubble);
        facebookButton = (ImageView) findViewById(R.id.iv_event_share_fb);
        whatsappButton = (ImageView) findViewById(R.id.iv_event_share_wa);

        loadWhatsappIcon();
    }

    private void loadWhatsappIcon() {
        if (whatsappButton == null) {
            return;
        }

        // A configured icon url is loaded remotely; an empty one falls back to the bundled
        // drawable.
        final String whatsappIcon = DynamicConfig.getInstance().getWhatsappIcon();
        if (TextUtils.isEmpty(whatsappIcon)) {
            whatsappButton.setImageResource(R.drawable.girl_whatsapp);
        } else {
            ImageLoaderHelper.getInstance().displayWithOptions(whatsappIcon, whatsappButton, ImageOptions.getDefaultOptions());
        }
    }

    private void bindClickListeners() {
        shareBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share dialog and plays the bubble's exit animation while marking it
                // GONE.
                new ShareDialog(getContext()).show();
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.share_bubble_out);
                shareBubble.startAnimation(animation);
                shareBubble.setVisibility(GONE);
            }
        });

        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlatformClick(v);
            }
        });

        whatsappButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlatformClick(v);
            }
        });
    }

    private void showBubbleLater() {
        // Posted on the view itself, so it runs on the UI thread 800 ms after animateIn.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.share_bubble_in);
                shareBubble.startAnimation(animation);
                shareBubble.setVisibility(VISIBLE);
            }
        }, 800);
    }

    public void animateIn() {
        // Runs only when the layout is not already visible, so the entry animation does not
        // replay.
        if (getVisibility() == VISIBLE) {
            return;
        }
        if (facebookButton == null) {
            return;
        }

        // Facebook rises 300 px over 400 ms and WhatsApp 150 px over 240 ms, so WhatsApp settles
        // first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(facebookButton, View.TRANSLATION_Y, 300, 0);
        animator.setDuration(400);
        animator.start();

        ObjectAnimator whatsAppAnimator = ObjectAnimator.ofFloat(whatsappButton, View.TRANSLATION_Y, 150, 0);
        whatsAppAnimator.setDuration(240);
        whatsAppAnimator.start();

        setVisibility(VISIBLE);
        // The hint bubble appears only for news flagged pendingRefresh.
        if (news.pendingRefresh) {
            showBubbleLater();
        }
    }

    public void show(final AnimatorListenerAdapter listener) {
        this.setVisibility(VISIBLE);

        // Both axes always move by the same amount, so translationX alone gives the offset back to
        // 0; e.g. parked at 162 px it moves by -162 on each axis, and when already at 0 it stays
        // put.
        int offset = (int) this.getTranslationX();
        offset = Math.max(0, offset);

        this.animate().alpha(1)
                .translationYBy(-offset)
                .translationXBy(-offset)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                        RightShareLayout.this.setVisibility(VISIBLE);
                    }
                }).start();
    }

    public void hide(final AnimatorListenerAdapter listener) {
        // Relative move: from the shown position 0 it ends parked at hideOffset, then the view is
        // set GONE.
        this.animate().alpha(0)
                .translationXBy(hideOffset)
                .translationYBy(hideOffset)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                        RightShareLayout.this.setVisibility(GONE);
                    }
                }).start();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();

        if (facebookButton != null) {
            facebookButton.clearAnimation();
        }

        if (whatsappButton != null) {
            whatsappButton.clearAnimation();
        }
    }

    public void setNews(NewsItem news) {
        this.news = news;
    }

    public void setOnClickPlatformListener(PlatformClickListener platformListener) {
        this.platformListener = platformListener;
    }

    public interface PlatformClickListener {
        void onPlatformSelected(String platform);
    }

}
