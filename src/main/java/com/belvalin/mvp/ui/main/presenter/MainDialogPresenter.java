/*
 * Counts app starts for the main screen's share and rating prompts through a nested
 * ShareRatingPresenter, which is attached and detached together with this one. It also starts a
 * keep-alive service on Android versions before O.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.alive.GcmNannyService;
import com.belvalin.config.AppSettings;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.NavigationContract;

public class MainDialogPresenter extends BasePresenter<NavigationContract> {

    private ShareRatingPresenter shareRatingPresenter = new ShareRatingPresenter();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void attach(Context context, NavigationContract navigationContract) {
        super.attach(context, navigationContract);
        shareRatingPresenter.attach(context, navigationContract);
    }

    @Override
    public void detach() {
        super.detach();
        shareRatingPresenter.detach();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * On a new install both counters are reset before the increment, so counting begins again from
     * the first launch after install.
     */
    public void increaseAppStartCount() {
        if (AppSettings.getInstance().isNewAppInstalled()) {
            shareRatingPresenter.resetShareCount();
            shareRatingPresenter.resetRatingCount();
        }
        shareRatingPresenter.addShareCount();
        shareRatingPresenter.addRatingCount();
    }

    @Deprecated
    public void shouldShowShareOrRatingDialog() {
    }

    public void startKeepAliveService() {
        // not started on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        // A failure to start the service is logged instead of thrown.
        try {
            getContext().startService(new Intent(getContext(), GcmNannyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
