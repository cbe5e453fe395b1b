/*
 * Shows short tip popups anchored to the top right of a container. The offline tip sits under the
 * status bar and action bar, closes after 5 seconds or on a tap, and adds to a shown counter
 * whenever it closes. The downloaded tip shows a story count 50dp in from the container's top, and
 * closes after 4 seconds or on a tap. A Handler created along with the helper runs the timed
 * closes on the thread that built it.
 */
package com.belvalin.mvp.ui.main.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppSettings;
import com.belvalin.R;

public class GuidePopupHelper {
    private Context context;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this helper must be
     * built on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();

    public GuidePopupHelper(Context context) {
        this.context = context;
    }

    private PopupWindow createPopup(final View popView) {
        return createPopupWithWidth(popView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private PopupWindow createPopupWithWidth(final View popView, int width) {
        // Passing true makes the popup focusable. Together with the transparent background set
        // below, this lets a touch outside the popup close it.
        final PopupWindow popupWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        return popupWindow;
    }

    private void showPopup(ViewGroup container, PopupWindow popupWindow) {
        // Gravity is TOP|RIGHT, so x is measured from the right edge. A 10dp padding puts the
        // popup 10dp in from the right, and 10dp higher than the bottom of the status bar plus
        // action bar.
        int padding = ScreenUtils.dpToPx(container.getContext(), 10);
        int x = padding;

        int y = ScreenUtils.getStatusBarHeight(container.getContext())
                + ScreenUtils.getActionBarHeight(BelvaLinApp.getInstance())
                - padding;

        showPopupAt(container, popupWindow, x, y);
    }

    private void showPopupAt(ViewGroup container, PopupWindow popupWindow, int x, int y) {
        // Errors while showing, such as an anchor with no attached window, are printed and not
        // thrown, so the caller goes on.
        try {
            popupWindow.showAtLocation(container, Gravity.TOP | Gravity.RIGHT, x, y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks isShowing first, so when the timer fires after a tap has already closed the popup,
     * nothing happens.
     */
    static void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View inflateView(ViewGroup container) {
        // If the helper was built with a null context, the container's context is used and kept
        // for later calls.
        if (context == null && container != null) {
            context = container.getContext();
        }

        return LayoutInflater.from(context).inflate(R.layout.offline_guide_tips_layout, container, false);
    }

    public void showOfflineGuide(ViewGroup container) {
        // In test mode no tip is shown and the counter is not touched.
        if (BelvaLinApp.isTestMode()) {
            return;
        }

        View popView = inflateView(container);
        TextView guideText = (TextView) popView.findViewById(R.id.tv_guide_tips);
        guideText.setText(context.getString(R.string.guide_download_stories));

        View newTag = popView.findViewById(R.id.offline_new_tag_guide);
        newTag.setVisibility(View.VISIBLE);

        final PopupWindow popupWindow = createPopup(popView);
        popupWindow.setOutsideTouchable(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup(popupWindow);
            }
        }, 5000L);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup(popupWindow);
            }
        });

        // This runs on every close, whether from the timer, a tap or an outside touch, so each
        // showing adds exactly one to the offline tip counter.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppSettings.getInstance().incrementOfflineShowTime();
            }
        });

        showPopup(container, popupWindow);
    }

    public void showDownloadedGuide(ViewGroup container, int newCount) {
        View popView = inflateView(container);
        TextView guideText = (TextView) popView.findViewById(R.id.tv_guide_tips);
        // newCount fills the format placeholder in the string resource.
        guideText.setText(String.format(context.getString(R.string.guide_stories_downloaded), newCount));

        final PopupWindow popupWindow = createPopupWithWidth(popView, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup(popupWindow);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup(popupWindow);
            }
        }, 4000);


        // x is 50dp from the right edge. y is 50dp below the container's top edge in screen
        // coordinates. For example, with 50dp = 150px and a container top at 300px, y = 450.
        int padding = ScreenUtils.dpToPx(container.getContext(), 50);
        int x = padding;
        int location[] = new int[2];

        container.getLocationOnScreen(location);
        int y = padding + location[1];

        showPopupAt(container, popupWindow, x, y);
    }
}
