/*
 * Drives a video tab's publish button. init registers the gallery picker's upload provider and
 * image loader, sets up the upload notifier, finds the button, and shows it only when the language
 * manager allows publishing. A click runs openPublish. That first obtains storage permission, then
 * stops all video players, and then either opens a gallery dialog carrying the stored show and
 * dismiss listeners or, for a logged-out user, sets pendingPublish and starts login. The owning
 * tab calls resumePendingPublish when the user changes, which opens the picker for the waiting
 * request; hiding the tab drops that request.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.brivotec.gallerypicker.GalleryChooseDialog;
import com.brivotec.gallerypicker.GalleryPicker;
import com.brivotec.gallerypicker.notification.UploadNotifier;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.UserManager2;
import com.belvalin.adapters.vh.recycler.news.video.playback.BaseVideoPlayer;
import com.belvalin.host.LanguageManager;
import com.belvalin.media.UniversalImageLoader;
import com.belvalin.media.MediaUploader;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.R;
import com.belvalin.support.PermissionChecker;

class PublishButtonHelper {
    private ImageView publishButton;
    private GalleryChooseDialog galleryDialog;
    /**
     * True while a publish is waiting on login; cleared when the picker is opened or the host tab
     * is hidden.
     */
    private boolean pendingPublish = false;
    /**
     * The listeners are only stored here and applied when a dialog is created, so they must be set
     * before the click that opens it.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;

    private void openPublish(final Activity activity) {
        if (PermissionChecker.lacksStoragePermission(activity)) {
            final PermissionRequest request = PermissionRequest.forSdcard();
            // The callback calls openPublish again only when the permission is granted, so it only
            // proceeds once the permission check passes.
            request.requestPermissions(activity, new PermissionCallback2() {
                @Override
                public void onResult(boolean granted) {
                    if (!granted) {
                        request.resetRequested();
                    } else {
                        openPublish(activity);
                    }
                }
            });
        } else {
            BaseVideoPlayer.stopAll();
            if (UserManager2.getInstance().isLoggedIn()) {
                // The cast expects an AppCompatActivity, whose support loader manager the dialog
                // needs; each click creates a new dialog.
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                galleryDialog = new GalleryChooseDialog(appCompatActivity, appCompatActivity.getSupportLoaderManager());
                galleryDialog.setOnDismissListener(dismissListener);
                galleryDialog.setOnShowListener(showListener);
                galleryDialog.show();
            } else {
                pendingPublish = true;
                // If the activity is not a BaseLoginActivity, the flag stays set but no login is
                // started.
                if (activity instanceof BaseLoginActivity) {
                    ((BaseLoginActivity) activity).loginToFacebook();
                }
            }
        }
    }

    public ImageView getPublishButton() {
        return publishButton;
    }

    /**
     * Returns this so the setters can be chained.
     */
    public PublishButtonHelper setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public PublishButtonHelper setOnShowListener(DialogInterface.OnShowListener showListener) {
        this.showListener = showListener;
        return this;
    }

    /**
     * Checked again on each call. Before init the button is null and nothing happens. The click
     * listener keeps the activity passed in.
     */
    void updatePublishVisibility(final Activity activity) {
        if (publishButton == null) return;
        if (LanguageManager.getInstance().isPublishSupported(activity)) {
            publishButton.setVisibility(View.VISIBLE);
            publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPublish(activity);
                }
            });
        } else {
            publishButton.setVisibility(View.GONE);
        }
    }

    void init(View rootView, final Activity activity) {
        // Configures the shared gallery picker and upload notifier singletons on every init call.
        GalleryPicker.getInstance().setProvider(MediaUploader.getInstance()).setImageLoader(UniversalImageLoader.getInstance());
        UploadNotifier.getInstance().setContext(BelvaLinSdk.getContext())
                .setIconResId(R.drawable.icon)
                .setChannelName(rootView.getContext().getString(R.string.app_name))
                .setSmallIconResId(R.drawable.push_news_logo);
        publishButton = (ImageView) rootView.findViewById(R.id.publish_button);
        updatePublishVisibility(activity);
    }

    /**
     * Hiding the host drops a waiting publish, so a login that finishes after the user has left
     * the tab does not open the picker.
     */
    void onVisibilityChanged(boolean hidden) {
        if (hidden && pendingPublish) {
            pendingPublish = false;
        }
    }

    /**
     * Opens the picker through GalleryPicker itself rather than by building a GalleryChooseDialog,
     * then clears the flag so it opens only once.
     */
    void resumePendingPublish(Activity activity) {
        if (pendingPublish) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            GalleryPicker.getInstance().showFromActivity(appCompatActivity);
            pendingPublish = false;
        }
    }
}
