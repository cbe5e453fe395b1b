/*
 * Counts thumbnail taps and, at set tap counts, offers dialogs to auto-load HD images or GIFs when
 * HDImagePrefs allows it. Each dialog's choice is applied on dismissal through setAutoLoadHDImage
 * or setAutoLoadHDGif. These may stop future offers, stamp the offer time, post a LoadTypeEvent
 * and save the setting. The counters are static, so they add up across presenter instances until
 * reset clears them. HDImagePrefs keeps the offer state in the "hd-img-config" private preferences
 * file.
 */
package com.belvalin.mvp.ui.newsdetail.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.belvalin.config.AppSettings;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.autoload.AutoLoadGifDialog;
import com.belvalin.dialog.autoload.AutoLoadImageDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.statistics.Analytics;
import com.belvalin.settings.event.LoadTypeEvent;

import de.greenrobot.event.EventBus;

public class HDImagePresenter extends BasePresenter<NewsDetailView> {
    /**
     * Shared by all instances; reset sets both back to zero.
     */
    private static int imageClickCount, gifClickCount;
    private HDImagePrefs prefs;

    public HDImagePresenter(HDImagePrefs prefs) {
        this.prefs = prefs;
    }

    private void showHdImageDialog() {
        final AutoLoadImageDialog dialog = new AutoLoadImageDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The choice is read when the dialog is dismissed, so it is applied however the
                // dialog closes.
                setAutoLoadHDImage(dialog.isAutoLoad());
                Bundle bundle = new Bundle();
                bundle.putBoolean("auto", dialog.isAutoLoad());
                Analytics.trackEvent("auto_load_hd_img", bundle);
            }
        });
        dialog.show();
        Analytics.trackEvent("auto_load_hd_img_dlg");
    }

    private void showGifDialog() {
        final AutoLoadGifDialog dialog = new AutoLoadGifDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setAutoLoadHDGif(dialog.isAutoLoad());
                Bundle bundle = new Bundle();
                bundle.putBoolean("auto", dialog.isAutoLoad());
                Analytics.trackEvent("auto_load_gif", bundle);
            }
        });
        dialog.show();
        Analytics.trackEvent("auto_load_gif_dlg");
    }

    public static void reset() {
        imageClickCount = 0;
        gifClickCount = 0;
    }

    public void clickGifThumb() {
        gifClickCount++;
        Log.e("", "### click gif thumb : "+gifClickCount);
        // The GIF offer is checked only on the 1st and 3rd taps. For example, taps 1 through 4
        // check at 1 and 3 only, and later taps never check.
        if (gifClickCount == 1 || gifClickCount == 3) {
            if (prefs.shouldShowGifDialog()) {
                showGifDialog();
            }
        }
    }

    public void clickThumb() {
        imageClickCount++;
        Log.e("", "### click image thumb : "+imageClickCount);
        // The image offer is checked only on the 2nd and 5th taps.
        if (imageClickCount == 2 || imageClickCount == 5) {
            if (prefs.shouldShowImageDialog()) {
                showHdImageDialog();
            }
        }
    }

    public void setAutoLoadHDGif(boolean autoLoad) {
        // Declining stops offers for good only when an offer time is already stored (above the
        // default 0) and this is the third or later tap. A first decline at tap 1 with no stored
        // time leaves offers open.
        if (!autoLoad && prefs.getGifDate() > 1) {
            if (gifClickCount >= 3) {
                prefs.setGifNeverShow(true);
            }
        } else if (autoLoad) {
            // Accepting always ends the offers and posts LoadTypeEvent(2) through EventBus.
            prefs.setGifNeverShow(true);
            EventBus.getDefault().post(new LoadTypeEvent(2));
        }
        // The time is stamped only from the third tap on, which starts the one-day wait that
        // isExpired checks.
        if (gifClickCount >= 3) {
            prefs.setGifDate(System.currentTimeMillis());
        }
        // The GIF choice goes to the dynamic config whether it was accepted or declined.
        DynamicConfig.getInstance().setAutoPlayGif(autoLoad);
    }

    public void setAutoLoadHDImage(boolean autoLoad) {
        // Same rules as the GIF case, with a threshold of 5 taps and LoadTypeEvent(1) on
        // acceptance.
        if (!autoLoad && prefs.getBigImgDate() > 1) {
            if (imageClickCount >= 5) {
                prefs.setImgNeverShow(true);
            }
        } else if (autoLoad) {
            prefs.setImgNeverShow(true);
            EventBus.getDefault().post(new LoadTypeEvent(1));
        }
        if (imageClickCount >= 5) {
            prefs.setBigImgDate(System.currentTimeMillis());
        }
        prefs.setImgAction(autoLoad);
    }

    public static class HDImagePrefs {
        private Context context;

        public HDImagePrefs(Context context) {
            this.context = context;
        }

        /**
         * Looked up on each call. The setters write with apply, so each write is queued and does
         * not block the caller.
         */
        public SharedPreferences prefs() {
            return context.getSharedPreferences("hd-img-config", Context.MODE_PRIVATE);
        }

        public long getBigImgDate() {
            return prefs().getLong("big_img_date", 0L);
        }

        public void setBigImgDate(long bigImgDate) {
            prefs().edit().putLong("big_img_date", bigImgDate).apply();
        }

        public void setImgAction(boolean imgAction) {
            prefs().edit().putBoolean("img_action", imgAction).apply();
        }

        public long getGifDate() {
            return prefs().getLong("gif_date", 0L);
        }

        public void setGifDate(long gifDate) {
            prefs().edit().putLong("gif_date", gifDate).apply();
        }

        public boolean isImgNeverShow() {
            return prefs().getBoolean("img_never_show", false);
        }

        public void setImgNeverShow(boolean imgNeverShow) {
            prefs().edit().putBoolean("img_never_show", imgNeverShow).apply();
        }

        public boolean isGifNeverShow() {
            return prefs().getBoolean("gif_never_show", false);
        }

        public void setGifNeverShow(boolean gifNeverShow) {
            prefs().edit().putBoolean("gif_never_show", gifNeverShow).apply();
        }

        public boolean isHdEnabled() {
            return true;
        }

        // a day has passed since the given time
        public boolean isExpired(long date) {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. With no time stored, the date reads 0, so it
            // counts as expired and the first offer is allowed.
            return System.currentTimeMillis() - date > 24 * 60 * 60 * 1000;
        }

        public boolean shouldShowImageDialog() {
            boolean showDlg = isExpired(getBigImgDate());
            boolean shouldShowDialog = !isImgNeverShow();
            boolean doNotShowHDImgToggle = !isHdEnabled();
            boolean notAutoLoad = !AppSettings.getInstance().isLargeImage();
            // All four must hold: a day has passed, offers are not stopped, isHdEnabled is false,
            // and the large-image setting is off.
            return showDlg && shouldShowDialog && doNotShowHDImgToggle && notAutoLoad;
        }

        public boolean shouldShowGifDialog() {
            boolean showDlg = isExpired(getGifDate());
            boolean shouldShowDialog = !isGifNeverShow();
            boolean notAutoLoad = !DynamicConfig.getInstance().isAutoPlayGif();
            Log.e("", "### expired : "+showDlg+", shouldShowDialog : "+shouldShowDialog+", notAutoLoad : "+notAutoLoad);
            // Like the image case but without the HD check: a day has passed, offers are not
            // stopped, GIF autoplay is off and the large-image setting is off.
            return showDlg && shouldShowDialog && notAutoLoad && !AppSettings.getInstance().isLargeImage();
        }
    }
}
