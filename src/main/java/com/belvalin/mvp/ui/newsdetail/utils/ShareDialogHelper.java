/*
 * Shows two non-cancelable dialogs around sharing, each with text from ShareTipsConfig rendered as
 * HTML. The info dialog's go button dismisses the dialog and then calls the listener set through
 * setGoClickListener; the finish dialog is closed by its got-it button. Both inner dialogs size
 * themselves from the helper's context, and the show methods create them only while that context
 * is an Activity that is not finishing. release clears the context and listener, after which the
 * show methods do nothing.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.config.ShareTipsConfig;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;

public class ShareDialogHelper {
    private Context context;
    private View.OnClickListener goClickListener;

    /**
     * The image view is hidden when the configured image URL is empty; otherwise the image loads
     * into it.
     */
    public class WaShareFinishDialog extends BaseDialog {
        public WaShareFinishDialog(Context context) {
            this(context, R.style.share_dialog_style);
        }

        public WaShareFinishDialog(Context context, int theme) {
            super(context, theme);
            initFinishViews();
        }

        private void initFinishViews() {
            setContentView(R.layout.layout_detail_wa_share_finish);
            ((TextView) findViewById(R.id.tv_wa_text)).setText(Html.fromHtml(ShareTipsConfig.getInstance().getAfterClickWhatsapp()));
            ImageView ivImg = (ImageView) findViewById(R.id.iv_wa_image);
            String imgUrl = ShareTipsConfig.getInstance().getAfterClickWhatsappImg();
            if (TextUtils.isEmpty(imgUrl)) {
                ivImg.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.getInstance().displayWithOptions(imgUrl, ivImg, ImageOptions.getDefaultOptions());
            }
            findViewById(R.id.tv_wa_got_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaShareFinishDialog.this.dismiss();
                }
            });
            // The back key and touches outside do not close it, so the got-it button is the only
            // way out.
            setCancelable(false);
        }

        @Override
        public void onAttachedToWindow() {
            Window window = getWindow();
            // Width is the screen minus 40 dp: a 1080 px screen at density 3 gives 960 px.
            window.setLayout(ScreenUtils.getScreenWidth(ShareDialogHelper.this.context) - ScreenUtils.dpToPx(ShareDialogHelper.this.context, 40.0f), WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }
    }

    /**
     * Explains the share step before the user continues through the go button.
     */
    public class WaShareInfoDialog extends BaseDialog {
        public WaShareInfoDialog(Context context) {
            this(context, R.style.share_dialog_style);
        }

        public WaShareInfoDialog(Context context, int theme) {
            super(context, theme);
            initInfoViews();
        }

        private void initInfoViews() {
            setContentView(R.layout.layout_detail_wa_share_info);
            findViewById(R.id.iv_wa_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaShareInfoDialog.this.dismiss();
                }
            });
            ((TextView) findViewById(R.id.tv_wa_text)).setText(Html.fromHtml(ShareTipsConfig.getInstance().getClickWhatsapp()));
            findViewById(R.id.tv_wa_go_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first and then calls the listener, passing it the button view. The
                    // listener field is read at tap time, so it may be set after the dialog is
                    // shown.
                    WaShareInfoDialog.this.dismiss();
                    if (ShareDialogHelper.this.goClickListener != null) {
                        ShareDialogHelper.this.goClickListener.onClick(v);
                    }
                }
            });
            // Only the close icon or the go button can dismiss this dialog.
            setCancelable(false);
        }

        @Override
        public void onAttachedToWindow() {
            Window window = getWindow();
            // Same width rule as the finish dialog: screen width minus 40 dp, centred.
            window.setLayout(ScreenUtils.getScreenWidth(ShareDialogHelper.this.context) - ScreenUtils.dpToPx(ShareDialogHelper.this.context, 40.0f), WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }
    }

    public ShareDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * False for a null context, a non-Activity context, or an Activity that is finishing, since a
     * dialog needs a live Activity window.
     */
    private boolean canShowDialog() {
        return (this.context == null || !(this.context instanceof Activity) || ((Activity) this.context).isFinishing()) ? false : true;
    }

    public void showShareInfoDialog() {
        if (canShowDialog()) {
            new WaShareInfoDialog(this.context).show();
        }
    }

    public void setGoClickListener(View.OnClickListener goClickListener) {
        this.goClickListener = goClickListener;
    }

    public void showShareFinishDialog() {
        if (canShowDialog()) {
            new WaShareFinishDialog(this.context).show();
        }
    }

    public void release() {
        this.context = null;
        this.goClickListener = null;
    }
}
