/*
 * Colors the Android status bar and picks a dark or light icon shade, with different paths per API
 * level. From Lollipop on, the window paints the bar itself. On KitKat the bar is made translucent
 * and a FakeStatusBarView is appended to the decor view, then reused by later calls, while content
 * children are set to fit system windows. The layout variant instead pads the content view by the
 * status-bar height and makes the bar transparent. Icon shade uses the standard light-status-bar
 * flag from Marshmallow on, and otherwise MIUI or Meizu reflection.
 */
package com.brivotec.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brivotec.utils.rom.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 设置状态栏的颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Alpha 0 keeps the color's RGB unchanged, and blendColor still makes it fully opaque.
        setStatusBarColorAlpha(activity, color, 0);
    }

    /**
     * Same as setStatusBarColor: the color fully opaque, icons chosen by its luminance.
     */
    public static void setStatusBarColor2(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /**
     * 设置状态栏的颜色
     */
    public static void setStatusBarColorLayout(Activity activity, int color) {
        // Pads the content by the status-bar height instead of coloring the window's bar. The RGB
        // of the color is left unchanged.
        applyStatusBarColorLayout(activity, color, 0);
    }

    /**
     * 将状态栏透明化
     *
     * @param activity
     */
    private static void makeStatusBarTransparent(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop the two layout flags let content draw under the now transparent bar.
            // They are assigned as the whole visibility value, so any other flags set earlier,
            // such as the light-status-bar flag, are cleared.
            activity.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // KitKat offers only the translucent flag, so the content then lies under a
            // translucent bar.
            activity.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 给状态栏设置一个带有透明度的颜色
     */
    public static void setStatusBarColorAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting this flag and clearing translucency means setStatusBarColor actually paints
            // the bar.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(color, alpha));
            // Icons turn dark when the color's luminance is 0.5 or more, because isLightColor is
            // true only below 0.5. The raw color is tested, not the blended one.
            setStatusBarDarkIcon(activity.getWindow(), !isLightColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
            int count = contentView.getChildCount();
            // Only the last decor child is checked. Repeated calls therefore recolor the strip
            // added before, rather than stacking new ones, as long as nothing was appended after
            // it.
            if (count > 0 && contentView.getChildAt(count - 1) instanceof FakeStatusBarView) {
                contentView.getChildAt(count - 1).setBackgroundColor(blendColor(color, alpha));
            } else {
                contentView.addView(createFakeStatusBarView(activity, color, alpha));
            }
            // Without this step the content would lie under the translucent bar and the strip.
            fitChildrenToSystemWindows(activity);
        }
    }

    public static void setFakeStatusBarVisibility(Activity activity, int visibility) {
        if (activity != null) {
            // The fake strip exists only on KitKat (API 19 and 20), so all other versions return
            // at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
            int count = contentView.getChildCount();
            if (count <= 0) {
                return;
            }
            int last = count - 1;
            // Scans backward from the last child, since the strip is appended at the end. Only the
            // first match found is changed.
            for (int i = last; i >= 0; i--) {
                View view = contentView.getChildAt(i);
                if (view != null && view instanceof FakeStatusBarView) {
                    view.setVisibility(visibility);
                    break;
                }
            }
        }
    }

    /**
     * 给状态栏设置一个带有透明度的颜色
     */
    public static void applyStatusBarColorLayout(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View firstView = contentView.getChildAt(0);
            // A CoordinatorLayout root can paint the bar area itself on Lollipop. Before Lollipop
            // its own fitting is turned off, so the content padding alone makes room.
            if (firstView != null && firstView instanceof CoordinatorLayout) {
                CoordinatorLayout rootView = (CoordinatorLayout) firstView;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    rootView.setStatusBarBackgroundColor(blendColor(color, alpha));
                } else {
                    rootView.setFitsSystemWindows(false);
                    // setPadding replaces the top padding rather than adding to it, so repeated
                    // calls keep a single status-bar height. The colored background shows in that
                    // strip.
                    contentView.setPadding(0, getStatusBarHeight(activity), 0, 0);
                    contentView.setBackgroundColor(blendColor(color, alpha));
                }
            } else {
                contentView.setPadding(0, getStatusBarHeight(activity), 0, 0);
                contentView.setBackgroundColor(blendColor(color, alpha));
            }
            // Runs last so the colored padding or the coordinator background shows where the bar
            // is drawn.
            makeStatusBarTransparent(activity);
        }
    }

    /**
     * 让 content 下的子布局适配系统窗口
     */
    private static void fitChildrenToSystemWindows(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

        int count = contentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = contentView.getChildAt(i);
            // Each ViewGroup child then gets the system-window insets as padding, which keeps it
            // below the bar. Plain views are skipped.
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).setFitsSystemWindows(true);
                ((ViewGroup) child).setClipToPadding(true);
            }
        }
    }

    public static boolean isLightColor(int color) {
        // calculateLuminance returns 0 for black and 1 for white. Mid gray 0x808080 gives about
        // 0.22, so it counts as true here.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    private static FakeStatusBarView createFakeStatusBarView(Activity activity, int color, int alpha) {
        FakeStatusBarView view = new FakeStatusBarView(activity);
        // Full width and exactly the status-bar height, so the strip covers only the bar area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        view.setLayoutParams(lp);
        view.setBackgroundColor(blendColor(color, alpha));
        return view;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension by name and returns it in
        // pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static int blendColor(int color, int alpha) {
        // Darkens toward black: each channel is scaled by 1 - alpha/255 and rounded, and the input
        // alpha is dropped so the result is opaque. Example: 0x3366CC with alpha 51 gives a factor
        // of 0.8, so 51→41, 102→82, 204→163, which is 0xFF2952A3.
        int a = 255;
        double r = ((color >> 16) & 0xFF) * (1f - alpha / 255F);
        double g = ((color >> 8) & 0xFF) * (1f - alpha / 255F);
        double b = ((color >> 0) & 0xFF) * (1f - alpha / 255F);

        return (a << 24)
                | ((int) (r + 0.5) << 16)
                | ((int) (g + 0.5) << 8)
                | ((int) (b + 0.5));
    }

    private static void setStatusBarDarkIcon(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Starts from the current flags so only the light-status-bar bit changes. Setting that
            // bit gives dark icons.
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (dark) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        } else if (DeviceUtils.isMiui()) {
            setMiuiStatusBarDarkIcon(window, dark);
        } else if (DeviceUtils.isMeizu()) {
            setMeizuStatusBarDarkIcon(window, dark);
        }
    }

    /**
     * 小米 MIUI 系统修改状态栏
     */
    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean dark) {
        String version = DeviceUtils.getMiuiVersion();
        // A version such as "V9" or "V10" has the number after the V parsed. Version 9 and up on
        // Marshmallow uses the standard flag.
        if (!TextUtils.isEmpty(version) && version.startsWith("V") && Integer.parseInt(version.substring(1)) >= 9
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        } else if (window != null) {
            Class clazz = window.getClass();
            try {
                // Older MIUI path: the dark-mode bit is read from a ROM class and passed as the
                // mask to setExtraFlags. Only that bit is then set for dark icons or cleared
                // otherwise. Any reflection failure is printed and returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 魅族状态栏修改
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name on the platform LayoutParams. Where they are
                // absent, the exception is caught and false is returned.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                // The changed flags take effect only after they are written back through
                // setAttributes.
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
