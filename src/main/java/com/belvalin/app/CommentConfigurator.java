package com.belvalin.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.callback.AccountProvider;
import com.brivotec.comment.callback.EventCallback;
import com.brivotec.comment.callback.ImageLoader2;
import com.brivotec.comment.callback.PermissionRequester;
import com.brivotec.comment.callback2.PermissionListener;
import com.brivotec.comment.callback2.ResultListener;
import com.brivotec.comment.config.ViewFactory;
import com.brivotec.comment.record.config.AudioRecordConfig;
import com.brivotec.comment.record.encoder.AudioRecorder;
import com.brivotec.comment.ui.detail.CommentDetailListAdapter;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;
import com.brivotec.comment.ui.list.CommentsListPresenter;
import com.belvalin.account.UserManager2;
import com.belvalin.config.DeviceConfig;
import com.belvalin.facebook.User;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.comments.CommentsPresenter;
import com.belvalin.mvp.ui.comments.api.CommentApiAdapter;
import com.belvalin.mvp.ui.comments.presenter2.CommentDetailPresenter;
import com.belvalin.mvp.ui.comments.presenter2.CommentListPresenter;
import com.belvalin.permission.PermissionCallback2;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Connects the comment SDK to this app's analytics, image loading, account, permissions and views.
 * One CommentApiAdapter backs the repository and both list presenters.
 */
class CommentConfigurator {

    private EventCallback commentCallback = new EventCallback() {
        @Override
        public void onEvent(String eventName, Bundle parameterMap) {
            Analytics.logEvent(eventName, parameterMap);
        }
    };

    private ImageLoader2 imageLoader = new ImageLoader2() {
        @Override
        public void load(String imageUrl, int placeholder, ImageView view) {
            // The same placeholder is used for loading, failure and empty URLs. RGB_565 stores 2
            // bytes per pixel instead of ARGB_8888's 4 and drops alpha: a 1000x1000 image takes
            // about 2 MB rather than 4 MB.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                    .showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            ImageLoaderHelper.getInstance().displayWithOptions(imageUrl, view, options);
        }
    };

    private AccountProvider userProvider = new AccountProvider() {
        @Override
        public boolean isLoggedIn() {
            // Always reports logged in. getUser supplies an anonymous user when there is no
            // account login, so the SDK always has a user.
            return true;
        }

        @Override
        public User getUser() {
            if (UserManager2.getInstance().isLoggedIn()) {
                return UserManager2.getInstance().getUser();
            } else {
                // The anonymous user reuses the device registration's token and id, plus the
                // anonymous name and portrait.
                User u = new User();
                u.token = DeviceConfig.getInstance().getUser().token;
                u.id = DeviceConfig.getInstance().getUser().id;
                u.name = DeviceConfig.getInstance().getAnonymousName();
                u.portraitUrl = DeviceConfig.getInstance().getAnonymousUserImg();
                return u;
            }
        }

        @Override
        public void login(Activity activity, final ResultListener listener) {
        }

        @Override
        public String getLanguage(Context context) {
            return LanguageManager.getInstance().getLanguage(context);
        }
    };

    private PermissionRequester permissionHandler = new PermissionRequester() {
        @Override
        public void request(Activity activity, final String[] permissions,
                            final PermissionListener listener) {
            // The permissions array from the SDK is not forwarded. Audio recording is always
            // requested, and the whole array is reported as granted or denied together.
            PermissionRequest.forRecordAudio(activity.getString(R.string.permission_audio_record_tips))
                    .requestPermissions(activity, new PermissionCallback2() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        listener.onGranted(permissions);
                    } else {
                        listener.onDenied(permissions);
                    }
                }
            });
        }
    };

    void configure(Application application) {
        // This one adapter is shared by the repository and the list presenters; the detail adapter
        // is built without it.
        final CommentApiAdapter adapter = new CommentApiAdapter(application);
        new CommentSDK.Builder(application)
                .setRepository(adapter)
                .setSender(commentCallback)
                .setImageLoader(imageLoader)
                .setAuthProvider(userProvider)
                .setEventListener(permissionHandler)
                .setPresenterFactory(new ViewFactory() {
                    @Override
                    public CommentsListPresenter createListView() {
                        return new CommentsPresenter(adapter);
                    }

                    @Override
                    public CommentSubmitPresenter createListAdapter() {
                        return new CommentListPresenter(adapter);
                    }

                    @Override
                    public CommentDetailListAdapter createDetailAdapter() {
                        return new CommentDetailPresenter();
                    }
                }).setAudioRecorder(new AudioRecorder.Builder(application)
                    .setBitRate(AudioRecordConfig.getInstance().getBitRate())
                    .build()).build();

        Log.e("", "### audio config, bit rate : " + AudioRecordConfig.getInstance().getBitRate()
                + ", min time : " + AudioRecordConfig.getInstance().getMinTime() +
                ", max : " + AudioRecordConfig.getInstance().getMaxTime());
    }
}
