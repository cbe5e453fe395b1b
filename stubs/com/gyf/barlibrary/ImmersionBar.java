// Stand-in for ImmersionBar (com.gyf.barlibrary): per-activity status-bar set-up. The chain methods
// collect the settings and init() applies them to the activity's window (bar colour and alpha,
// transparent bar drawn over the content, dark status-bar text, content fitting the system
// windows); destroy() puts back the window state seen by the first init() and forgets the activity.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;
    private int statusBarColor = Color.BLACK;
    private float statusBarAlpha = 0f;
    private boolean transparentStatusBar;
    private boolean darkFont;
    private boolean fitsSystemWindows;
    private boolean saved;
    private int savedStatusBarColor;
    private int savedSystemUiVisibility;
    private int savedWindowFlags;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    /**
     * The one ImmersionBar of an activity, made on first use.
     */
    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    /**
     * Dark status-bar text needs Android 6.0 (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).
     */
    public static boolean isSupportStatusBarDarkFont() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A fully transparent status bar with the content drawn under it.
     */
    public ImmersionBar transparentStatusBar() {
        transparentStatusBar = true;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        transparentStatusBar = false;
        return this;
    }

    /**
     * Share of black laid over the status-bar colour, 0 to 1.
     */
    public ImmersionBar statusBarAlpha(float alpha) {
        statusBarAlpha = alpha;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decorView = window.getDecorView();
        if (!saved) {
            saved = true;
            savedStatusBarColor = window.getStatusBarColor();
            savedSystemUiVisibility = decorView.getSystemUiVisibility();
            savedWindowFlags = window.getAttributes().flags;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int visibility = decorView.getSystemUiVisibility();
        if (transparentStatusBar) {
            window.setStatusBarColor(Color.TRANSPARENT);
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            window.setStatusBarColor(blend(statusBarColor, statusBarAlpha));
            visibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(visibility);
        if (fitsSystemWindows) {
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
                content.getChildAt(0).requestApplyInsets();
            }
        }
    }

    public void destroy() {
        BARS.remove(activity);
        if (!saved) {
            return;
        }
        window.setStatusBarColor(savedStatusBarColor);
        window.getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
        window.setFlags(savedWindowFlags, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    private static int blend(int color, float alpha) {
        float keep = 1f - alpha;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
