/*
 * Builds the settings screen: cache size with a clear option, rating, sharing, terms and privacy
 * pages, the quick-read notification switch, an optional lock-screen news switch and the app
 * version. Measuring and clearing the cache, sharing and the version tap watcher are handed to
 * SettingPresenter, which is attached in initExtras and detached in onDestroy. The screen also
 * registers on EventBus in initExtras, unregisters in onDestroy, and closes itself when a matching
 * content event arrives.
 */
package com.belvalin.mvp.ui.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.app.stats.SettingStats;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadPrefs;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.setting.presenter.SettingPresenter;
import com.belvalin.mvp.ui.setting.view.SettingView;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.R;
import com.belvalin.support.ActivityStack;
import com.belvalin.click.ClickThrottle;
import com.belvalin.market.MarketLauncher;
import com.belvalin.widgets.SwitchCompatView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActionBarActivity implements SettingView {

    private SettingPresenter presenter;
    private TextView cacheSizeText;
    private SwitchCompatView screenNewsSwitch;
    private SwitchCompatView floatWindowSwitch;

    /**
     * Each toggle stores the choice and marks it as user-modified before starting or stopping the
     * quick-read service, then logs it to Flurry and to SettingStats.
     */
    private void initQuickReadSwitch() {

        floatWindowSwitch = findViewByIdAndCast(R.id.float_window_switch);

        floatWindowSwitch.setChecked(QuickReadPrefs.getInstance().isShowQuickRead());

        floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // save state
                QuickReadPrefs.getInstance().markQuickReadModified();
                QuickReadPrefs.getInstance().setShowQuickRead(checked);
                // start service
                if (checked) {
                    // This is a second QuickReadPrefs class, named in full; its refresh time is
                    // cleared before the service starts.
                    com.belvalin.quickread.QuickReadPrefs.getInstance().clearRefreshTime();
                    QuickReadManager.getInstance().startService();
                } else {
                    QuickReadManager.getInstance().stopService();
                }
                // send enabled event
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("enable", String.valueOf(checked));
                FlurryAgent.logEvent("enable_notify_news", eventParams);
                SettingStats.logNotifyEnabled(checked);

            }
        });
    }

    private void initScreenNewsSwitch() {
        // The switch exists only when dynamic config enables lock-screen news; otherwise its
        // ViewStub stays uninflated and screenNewsSwitch stays null.
        if (!DynamicConfig.getInstance().isLockScreenNews()) {
            return;
        }
        ViewStub switchStub = ((ViewStub) findViewByIdAndCast(R.id.setting_screen_news_vs));
        View contentView = switchStub.inflate();
        screenNewsSwitch = (SwitchCompatView) contentView.findViewById(R.id.screen_news_switch);
        screenNewsSwitch.setChecked(QuickReadPrefs.getInstance().isShowLockScreen());
        screenNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                QuickReadPrefs.getInstance().markLockScreenModified();
                QuickReadPrefs.getInstance().setShowLockScreen(checked);
                // send event
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("enable", String.valueOf(checked));
                FlurryAgent.logEvent("enable_screen_news", eventParams);
                SettingStats.logScreenNewsEnabled(checked);
            }
        });
    }

    @Override
    public void showCacheSize(float cacheSize) {
        // The value is in megabytes from the presenter: for example, 12.5 shows as "12.5 MB", and
        // it shows 0 after clearing.
        cacheSizeText.setText(cacheSize + " MB");
    }

    @Override
    protected void fixOrientation() {
        // Adds FLAG_DISMISS_KEYGUARD so that this window can show over a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initExtras() {
        ((TextView) findViewByIdAndCast(R.id.toolbar_title)).setText(R.string.setting);

        // The presenter is attached here and detached in onDestroy, so callbacks from its
        // background tasks check for a null view.
        presenter = new SettingPresenter();
        presenter.attach(this, this);

        cacheSizeText = findViewByIdAndCast(R.id.setting_cache_size_tv);

        findViewById(R.id.setting_clear_cache_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.showClearCacheConfirmDialog();

            }
        });

        findViewById(R.id.setting_score_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketLauncher.openInMarket(SettingActivity.this, "");
            }
        });

        findViewById(R.id.setting_share_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle drops rapid repeat taps, so a double tap opens only one share
                // dialog.
                if (!ClickThrottle.isFastClick()) {
                    presenter.shareThisApp();
                }
            }
        });

        findViewById(R.id.item_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(SettingActivity.this, "http://app-site.example/terms");
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(SettingActivity.this, "http://app-site.example/privacy");
            }
        });


        initQuickReadSwitch();
        initScreenNewsSwitch();

        TextView versionTextView = findViewByIdAndCast(R.id.app_version_tv);
        versionTextView.setText(getString(R.string.app_name) + " V" + ScreenUtils.getVersionName(this));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // When settings is the only activity left, MainActivity is started first, so pressing back
        // lands on the main screen rather than leaving the app.
        if (ActivityStack.hasSingleActivity()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        presenter.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread; only events of type 3 close the screen.
     */
    public void onEventMainThread(ContentEvent event) {
        if (event.type == 3) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache size is recomputed on every resume, and the tap watcher is set on the version
        // text, replacing any earlier click listener.
        presenter.calculateCacheMB();
        presenter.installTapWatcher(findViewById(R.id.app_version_tv));

        // After 10 ms the quick-read switch is re-read from the stored preference, so a change
        // made while the screen was paused is shown; the handler's callbacks are removed in
        // onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatWindowSwitch.setChecked(QuickReadPrefs.getInstance().isShowQuickRead());
            }
        }, 10L);

    }
}
