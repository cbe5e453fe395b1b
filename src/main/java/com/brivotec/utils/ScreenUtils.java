package com.brivotec.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivotec.utils.app.AppContextHolder;

import java.util.List;

/**
 * Screen metrics, unit conversion, network state, package and device information.
 */
public class ScreenUtils {
    /**
     * Network type cached by getNetworkType until resetNetworkInfo is called.
     */
    private static String networkType;

    private static DisplayMetrics systemMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Uses the system display density, for callers without a context. Rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * systemMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / metrics(context).density);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getScreenWidth() {
        return systemMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return systemMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * Width in x and height in y, in pixels, of the display area the window manager reports.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);
        } else {
            DisplayMetrics dm = metrics(context);
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    /**
     * The real size of the display, including system decorations.
     */
    public static Point getScreenPoint(Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            DisplayMetrics dm = metrics(context);
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    /**
     * Dots per inch of the display, e.g. 480 on an xxhdpi screen.
     */
    public static int getScreenDensity() {
        return systemMetrics().densityDpi;
    }

    /**
     * Diagonal of the display in inches.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = metrics(context);
        Point point = getScreenPoint(context);
        double x = point.x / (double) dm.xdpi;
        double y = point.y / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    private static int getDimensionPixelSize(Context context, String name) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionPixelSize(context, "status_bar_height");
    }

    /**
     * Zero when the device has no navigation bar.
     */
    public static int getNavigationBarHeight(Context context) {
        Point real = getScreenPoint(context);
        Point usable = getScreenSize(context);
        if (real.y <= usable.y) {
            return 0;
        }
        return getDimensionPixelSize(context, "navigation_bar_height");
    }

    /**
     * The theme's action bar size in pixels.
     */
    public static int getActionBarHeight(Context context) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        return height;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Videos play by themselves only on Wi-Fi.
     */
    public static boolean isAutoPlayVideoEnabled(Context context) {
        return isWifi(context);
    }

    /**
     * "WIFI", "2G", "3G", "4G" or "UNKNOWN", or "" without a connection. The value is kept until
     * resetNetworkInfo.
     */
    public static String getNetworkType(Context context) {
        if (networkType == null) {
            networkType = detectNetworkType(context);
        }
        return networkType;
    }

    public static void resetNetworkInfo() {
        networkType = null;
    }

    private static String detectNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM operator's name, or "" when there is none.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = getTelephony(context);
        String name = manager != null ? manager.getSimOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * The device id, or "" when the phone state permission is missing or the system refuses it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = getTelephony(context);
            String id = manager != null ? manager.getDeviceId() : null;
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = getTelephony(context);
            String id = manager != null ? manager.getSubscriberId() : null;
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager manager = getTelephony(context);
            String id = manager != null ? manager.getSimSerialNumber() : null;
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The advertising id comes from Google Play services, which this build does not include, so
     * there is none: the result is always "".
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static boolean hasGooglePlayServices(Context context) {
        return isAppInstalled(context, "com.google.android.gms");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The app's version code as decimal text, or "0" when it cannot be read.
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return String.valueOf(info != null ? info.versionCode : 0);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneType() {
        return getPhoneModel();
    }

    /**
     * The name of the process this code runs in. When the system lists no process with this pid,
     * the app's default process name is returned.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    /**
     * True when one of the app's processes is in the foreground.
     */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName != null && process.processName.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes the context when it is an activity; any other context is left alone.
     */
    public static void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * True when the view is a text field and the event lies outside it on screen.
     */
    public static boolean isTouchOutside(View view, MotionEvent event) {
        if (!(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Pushes from the Xiaomi and GCM paths are dropped while the app is in the foreground.
     */
    public static boolean shouldIgnorePush() {
        return isForeground(AppContextHolder.getAppContext());
    }
}
