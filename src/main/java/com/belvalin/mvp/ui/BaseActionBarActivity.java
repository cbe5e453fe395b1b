/*
 * Base activity for screens with an action bar, tying the lifecycle to shared app services.
 * onCreate locks orientation, sets the layout, registers with ActivityStack and attaches a
 * NetworkPresenter with this activity as its dialog view. It then runs the init hooks in a fixed
 * order and checks app status last. While the activity is resumed, a receiver forwards
 * "net.change.action" broadcasts to the presenter, which may call back into showDialog. Back
 * presses and pauses first leave fullscreen on the shared video players. Destruction drops pending
 * handler work, leaves the stack and prunes queued AsyncTasks tied to text or ad views.
 */
package com.belvalin.mvp.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.brivotec.comment.ui.list.CommentsListFragment;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.adapters.vh.recycler.news.video.playback.IframeVideoPlayer;
import com.belvalin.adapters.vh.recycler.news.video.playback.Mp4VideoPlayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.status.AppStatusManager;
import com.belvalin.config.DeviceConfig;
import com.belvalin.dialog.LoadingDialog;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.NetworkPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.view.DialogView;
import com.belvalin.p.news.NetworkMonitor;
import com.belvalin.R;
import com.belvalin.statistics.event.Event;
import com.belvalin.support.ActivityStack;
import com.belvalin.support.DebugLog;
import com.belvalin.support.FlurryInitializer;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Iterator;

public abstract class BaseActionBarActivity extends BaseAppCompatActivity implements DialogView {
    public NetworkPresenter mNetPresenter;
    protected NetworkMonitor networkMonitor = BelvaLinApp.getInstance().getComponents();
    protected RelativeLayout actionBarLayout;
    protected ImageView backButton;
    protected ImageView rightButton;
    protected FragmentManager fragmentManager;
    /**
     * Handler on the main looper; onDestroy clears all its callbacks, including the delayed
     * refresh posted on each resume.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only between onResume and onPause, and mNetPresenter is
            // set in onCreate before any registration.
            if (intent.getAction().equals("net.change.action")) {
                mNetPresenter.disposeNetworkChange();
            }
        }
    };

    private void checkAppStatus() {
        // When launched with ignore_status set, the flag is cleared and the status check is
        // skipped for this launch. Otherwise a status of -1 opens MainActivity and finishes this
        // activity.
        if (getIntent().getBooleanExtra("ignore_status", false)) {
            AppStatusManager.getInstance().clearIgnoreFlag();
        } else {
            int appStatus = AppStatusManager.getInstance().getStatus();
            DebugLog.logError("", "### status : " + appStatus + ", activity : " + BaseActionBarActivity.this.getClass().getSimpleName());
            if (appStatus == -1) {
                startMainActivity();
            }
        }
    }

    private void showLoadingDialog() {
        // Created lazily once and reused. It is not shown twice or while the activity is
        // finishing, and finish() dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    // Drops pending serial AsyncTasks that still reference text views or ad views
    private static void clearQueuedViewTasks() {
        try {
            // Reads the executor's private queue by reflection; any missing field throws and ends
            // the whole pass, printing only when BelvaLinSdk.enabled.
            Field tasksField = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
            tasksField.setAccessible(true);
            ArrayDeque<Runnable> taskQueue = (ArrayDeque<Runnable>) tasksField.get(AsyncTask.SERIAL_EXECUTOR);
            Iterator<Runnable> i = taskQueue.iterator();
            while (i.hasNext()) {
                Runnable runnable = i.next();
                if (runnable == null) continue;
                // Each queued runnable is unwrapped through its val$r field and then through that
                // object's this$0 field. The class name found there is matched by prefix against
                // the listed widget and ad names, and removal goes through the iterator, so the
                // queue is changed in place while it is walked.
                Field outField = runnable.getClass().getDeclaredField("val$r");
                outField.setAccessible(true);
                Object obj = outField.get(runnable);
                Field objField = obj.getClass().getDeclaredField("this$0");
                objField.setAccessible(true);
                String className = objField.get(obj).getClass().getName();
                if (className.startsWith("android.widget.TextView") || className.startsWith("android.widget.EditText") ||
                        className.startsWith("android.support.v7.widget.AppCompatEditText") ||
                        className.startsWith("com.facebook.ads")) {
                    i.remove();
                }
            }
        } catch (Exception e) {
            if (BelvaLinSdk.enabled)
                e.printStackTrace();
        }
    }

    @Override
    protected String getLanguage() {
        return LanguageManager.getInstance().getLanguage(this);
    }

    protected void addFragment(int containerId, Fragment fragment) {
        // Uses fragmentManager, which onCreate sets before initViews and initData, so those hooks
        // may call this. commit() schedules the add rather than running it at once.
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }

    protected void fixOrientation() {
        // On Android O and later the orientation is left unlocked; onCreate runs this before
        // super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    ;

    protected void initExtras() {
    }

    ;

    protected void initData() {
    }

    protected boolean isNetworkConnected() {
        return ScreenUtils.isNetworkConnected(getApplicationContext());
    }

    protected void startMainActivity() {
        Intent infoIntent = new Intent(this, MainActivity.class);
        // MainActivity gets a back_to_action extra, and this activity finishes so it leaves the
        // back stack.
        infoIntent.putExtra("back_to_action", 0x78);
        startActivity(infoIntent);
        finish();
    }

    protected void initActionBar() {
        // Any of these views may be absent from a subclass layout, so all three can be null, and
        // the back button is wired to onBackPressed only when it is present.
        actionBarLayout = findViewByIdAndCast(R.id.action_bar);
        backButton = findViewByIdAndCast(R.id.back_btn);
        rightButton = findViewByIdAndCast(R.id.right_btn);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void refreshFragments() {
        // Runs MiniVideoController.refresh on the main thread 200 ms after each resume; onDestroy
        // cancels it if it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MiniVideoController.refresh();
            }
        }, 200);
    }

    protected boolean isCommentListShowing() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof CommentsListFragment) {
                // Only the first CommentsListFragment is consulted. A true result means this call
                // just closed an open reply, and onBackPressed stops there.
                return ((CommentsListFragment) fragment).dismissReplyIfShowing();
            }
        }
        return false;
    }

    protected void slideOutRight() {
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    protected void restartMainIfNeeded() {
        // Reopens MainActivity when no tracked activity is left, without finishing this one.
        if (ActivityStack.isStackEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then closes an open comment reply, and only then
        // finishes.
        if (IframeVideoPlayer.getSharedInstance().isFullScreen()) {
            IframeVideoPlayer.getSharedInstance().exitFullScreen();
            return;
        }
        if (Mp4VideoPlayer.getSharedInstance().isFullScreen()) {
            Mp4VideoPlayer.getSharedInstance().exitFullScreen();
            return;
        }
        if (isCommentListShowing()) return;

        // Leaves ActivityStack before finishing so the stack no longer lists it; slideOutRight
        // runs after finish to set the exit animation.
        ActivityStack.removeActivity(this);
        finish();
        slideOutRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate; BaseLoginActivity replaces this hook to build its
        // presenter at this point.
        fixOrientation();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityStack.pushActivity(this);

        // Attached with this activity as its DialogView, so a qualifying switch to mobile shows
        // the no-picture choice here.
        mNetPresenter = new NetworkPresenter();
        mNetPresenter.attach(this, this);

        // Set before the init hooks so that addFragment works inside them.
        fragmentManager = getSupportFragmentManager();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Event.initSession();
        FlurryInitializer.getInstance().initFlurry(getApplicationContext());
        initActionBar();
        initExtras();
        initViews();
        initData();
        // Runs after all init hooks, so subclass setup has already happened when this starts
        // MainActivity and finishes.
        checkAppStatus();
        DeviceConfig.getInstance().generateDeviceId();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback posted to the handler, so the delayed refresh cannot fire
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        ActivityStack.removeActivity(this);
        clearQueuedViewTasks();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Android throws if the receiver is not currently registered, and the catch keeps
            // onPause from failing in that case.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fullscreen video on either shared player is closed whenever the activity pauses, so it
        // never stays fullscreen in the background.
        if (IframeVideoPlayer.getSharedInstance().isFullScreen()) {
            IframeVideoPlayer.getSharedInstance().exitFullScreen();
        }
        if (Mp4VideoPlayer.getSharedInstance().isFullScreen()) {
            Mp4VideoPlayer.getSharedInstance().exitFullScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so network changes reach
        // only the foreground activity.
        registerReceiver(networkReceiver, new IntentFilter("net.change.action"));
        refreshFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session spans onStart to onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    public void setStatus4FullScreen(ViewGroup layout, boolean fullscreen) {
    }

    ;

    public <T extends View> T findViewByIdAndCast(int id) {
        // The generic return is unchecked: asking for the wrong view type throws
        // ClassCastException where the result is assigned, and a missing id gives null.
        return super.findViewById(id);
    }

    @Override
    public void finish() {
        super.finish();
        // Dismisses the loading dialog on every finish path, including startMainActivity and
        // onBackPressed.
        DialogUtils.dismiss(loadingDialog);
    }

    /**
     * On mobile data: no pictures (OK) or thumbnails, remembered when the box is ticked.
     */
    @Override
    public void showDialog() {
        // The checkbox is read at click time and passed as the remember flag. Closing the dialog
        // without pressing a button changes no setting.
        final CheckBox remember = new CheckBox(this);
        remember.setText(R.string.remember_choice);
        new AlertDialog.Builder(this).setMessage(R.string.no_pic_tips).setView(remember)
                .setPositiveButton(R.string.no_pic, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNetPresenter.setNoImageOnMobileNet(remember.isChecked());
                    }
                })
                .setNegativeButton(R.string.thumbnail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNetPresenter.setThumbnailImageOnMobileNet(remember.isChecked());
                    }
                }).show();
    }
}
