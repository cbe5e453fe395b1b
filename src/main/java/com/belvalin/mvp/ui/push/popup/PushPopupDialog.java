/*
 * A centered dialog that cannot be cancelled and previews a pushed news item, letting the user
 * open it or decline. create returns an empty dialog, and showPopup sets the layout, fills the
 * image and title from the extras, wires the click targets and shows the dialog. Tapping the news
 * area or the confirm button dismisses the dialog, reports true with the stored position to the
 * listener, logs a yes click and starts the given intent. Cancel logs a no click, dismisses the
 * dialog and reports false. The listener and the position are read only at tap time.
 */
package com.belvalin.mvp.ui.push.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.widgets.image.TopCenterCropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class PushPopupDialog extends BaseDialog {
    private OnPopupActionListener listener;
    private int position;

    private PushPopupDialog(Context context) {
        this(context, R.style.share_dialog_style);
    }

    private PushPopupDialog(Context context, int theme) {
        super(context, theme);

    }

    public static PushPopupDialog create(Context context) {

        return new PushPopupDialog(context);

    }

    private void openAndDismiss(String pushId, Intent intent) {
        dismiss();

        if (null != listener) {
            listener.onPopupResult(true, position);
        }

        logClick(pushId, "yes");

        getContext().startActivity(intent);
    }

    /**
     * Each click is logged twice, to Flurry and to Analytics, under the same event name and keys.
     */
    private void logClick(String pushId, String clickState) {
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("click_type", clickState);
        FlurryAgent.logEvent("push_popup_click", params);
        Bundle bundle = new Bundle();
        bundle.putString("push_id", pushId);
        bundle.putString("click_type", clickState);
        Analytics.logEvent("push_popup_click", bundle);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void showPopup(Bundle extras, final Intent intent) {

        setContentView(R.layout.dialog_push_pop_news);

        // The push id is read from the intent, not from the extras, and the same value is used for
        // both yes and no logging.
        final String pushId = intent.getStringExtra("push_id");

        boolean showRecap = extras.getBoolean("preview");

        String title = extras.getString("title", "");

        // When preview is true, the title is prefixed with the literal text <P>; otherwise it is
        // shown as given, falling back to an empty title.
        String content = showRecap ? "<P>" + title : title;

        String imageUrl = extras.getString("img_url");

        boolean youtube = extras.getBoolean("youtube_news");

        TopCenterCropImageView imageView = (TopCenterCropImageView) this.findViewById(R.id.iv_popup_news_image);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageOptions.getLoadingOptions());

        ((TextView) findViewById(R.id.tv_popup_news_title)).setText(content);
        findViewById(R.id.news_content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndDismiss(pushId, intent);
            }
        });
        findViewById(R.id.tv_popup_news_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndDismiss(pushId, intent);
            }
        });
        findViewById(R.id.tv_popup_news_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick(pushId, "no");

                dismiss();

                if (null != listener) {
                    listener.onPopupResult(false, position);
                }
            }
        });
        // The play icon is made visible only when youtube_news is true; otherwise it keeps the
        // visibility set in the layout.
        if (youtube) {
            findViewById(R.id.news_play_icon).setVisibility(View.VISIBLE);
        }

        // The back key and taps outside do not close the dialog; only the three click targets do.
        setCancelable(false);

        show();

    }

    public void setListener(OnPopupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        // Applied on attach, so the window spans the full width, wraps its height and sits in the
        // centre.
        Window window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

    }

    /**
     * isCheckIn is true for both open paths and false for cancel; position is the value
     * setPosition last stored, or 0 if it was never set.
     */
    public interface OnPopupActionListener {
        void onPopupResult(boolean isCheckIn, int position);
    }

}
