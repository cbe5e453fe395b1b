/*
 * Shows a full-screen popup for a push message, built from the image url and title in the intent
 * extras, over a background that fades in. onCreate applies the locale and layout, wires the
 * views, then starts the fade. The check-in button builds the target intent from the extras
 * through PushHandlerFactory and opens it, while cancel only closes the popup. Both buttons clear
 * the background before calling finish. When the remote config gives a positive show time, the
 * popup closes itself after that many seconds. All delayed work runs on one main-thread handler,
 * which onDestroy clears along with the fade animator.
 */
package com.belvalin.mvp.ui.push.popup;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.LocaleUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.host.LanguageManager;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.notification.PushHandlerFactory;
import com.belvalin.R;

public class PushPopupBackgroundActivity extends Activity {

    private ObjectAnimator fadeAnimator;
    private View rootLayout;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView newsImageView;
    private TextView contentText;
    private TextView checkInButton;
    private TextView cancelButton;

    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, PushPopupBackgroundActivity.class);
        // All of the given extras are copied into the intent, where initViews and the check-in
        // button read them.
        intent.putExtras(extras);
        // context is the application context here, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startBackgroundFade() {
        rootLayout = findViewById(R.id.push_popup_layout);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms, animates the root background from fully transparent (0) to black
                // with alpha 0x55 over 1500 ms; ArgbEvaluator blends the two colours channel by
                // channel.
                int color = Color.parseColor("#55000000");
                fadeAnimator = ObjectAnimator.ofObject(rootLayout, "backgroundColor", new ArgbEvaluator(), 0, color).setDuration(1500);
                fadeAnimator.start();
            }
        }, 500);
    }

    private void scheduleAutoClose() {
        int showTime = PushPopupPreference.getInstance().getPopupShowTime();
        // A show time of zero, which is the default, or a negative value never closes the popup
        // automatically; for example, 5 becomes a 5000 ms delay before finish.
        if (showTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, showTime * 1000);
        }
    }

    protected void initViews() {
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        }
        newsImageView = (ImageView) findViewById(R.id.iv_news_img);
        ImageLoaderHelper.getInstance().display(extras.getString("img_url"), newsImageView);
        contentText = (TextView) findViewById(R.id.tv_news_content);
        contentText.setText(extras.getString("title"));
        checkInButton = (TextView) findViewById(R.id.btn_check_in);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is picked by the push type read from the same extras; a null intent
                // just skips opening, and the popup still closes.
                Intent intent = PushHandlerFactory.forType(PushUtils.getType(extras)).buildIntent(extras);
                if (intent != null) {
                    startActivity(intent);
                }
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
                finish();
            }
        });
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
                finish();
            }
        });
        scheduleAutoClose();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped twice. The inner wrapper answers requests for the audio
        // service from the application context, and LocaleUtils then applies the language chosen
        // in LanguageManager.
        super.attachBaseContext(LocaleUtils.wrapContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        }, LanguageManager.getInstance().getLanguage(PushPopupBackgroundActivity.this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.updateLocale(this, LanguageManager.getInstance().getLanguage(this));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_push_popup);
        initViews();
        startBackgroundFade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }
}
