/*
 * Lighter base activity with no action bar or network handling. onCreate locks orientation before
 * the platform setup and sets the layout. initCommon then runs the onPrepare hook, starts the
 * event session and Flurry, and pushes the activity onto ActivityStack, and onBackPressed and
 * onDestroy remove it again. Flurry sessions follow onStart and onStop.
 */
package com.belvalin.mvp.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.belvalin.host.LanguageManager;
import com.belvalin.R;
import com.belvalin.statistics.event.Event;
import com.belvalin.support.ActivityStack;
import com.belvalin.support.FlurryInitializer;

public abstract class BaseActivity extends BaseAppCompatActivity {
    protected abstract int getLayoutId();

    protected void onPrepare() {

    }

    protected void fixOrientation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected String getLanguage() {
        return LanguageManager.getInstance().getLanguage(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Requests for the audio service go to the application context, so the AudioManager is not
        // tied to this activity. The wrapped context is then passed to BaseAppCompatActivity,
        // which wraps it again to set the language.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    protected void initCommon() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Runs after setContentView, so subclasses can touch views here, and before analytics
        // start and the activity is registered on the stack.
        onPrepare();
        Event.initSession();
        FlurryInitializer.getInstance().initFlurry(getApplicationContext());
        ActivityStack.pushActivity(this);
    }

    /**
     * The window pans instead of resizing when the soft keyboard shows.
     */
    protected void setAdjustPan() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onBackPressed() {
        // Unlike BaseActionBarActivity, back always finishes at once, with no fullscreen or
        // comment checks.
        ActivityStack.removeActivity(this);
        finish();
        this.overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fixOrientation();
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        initCommon();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
