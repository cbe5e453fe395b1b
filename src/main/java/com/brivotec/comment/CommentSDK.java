/*
 * Process-wide holder for the comment module's collaborators: application context, account
 * provider, repository, view provider, config, permission requester, recorder, tracker and event
 * sender. Builder writes directly into the single static instance, so each setter takes effect at
 * once and a later Builder overwrites earlier values. build calls checkConfig, which requires a
 * repository, view provider and account provider and fills in a default tracker and recorder.
 * getConfig and getAuthProvider fall back to defaults when unset; most other getters return the
 * field as it stands, possibly null.
 */
package com.brivotec.comment;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.brivotec.audio.record.AudioRecorder;
import com.brivotec.comment.callback.AccountProvider;
import com.brivotec.comment.callback.CommentConfig;
import com.brivotec.comment.callback.EventCallback;
import com.brivotec.comment.callback.ImageLoader2;
import com.brivotec.comment.callback.PermissionRequester;
import com.brivotec.comment.config.ViewFactory;
import com.brivotec.comment.config.ViewProvider;
import com.brivotec.comment.impl.DefaultAccountProvider;
import com.brivotec.comment.impl.DefaultConfig;
import com.brivotec.comment.repository.CommentCallback;
import com.brivotec.comment.tracker.ReadTracker;
import com.brivotec.comment.tracker.TrackerContract;

public class CommentSDK {
    /**
     * Application context.
     */
    private Context context;

    private AccountProvider authProvider;

    /**
     * 仓库.
     */
    private CommentCallback repository;

    private ViewProvider presenterFactory;

    private CommentConfig config;

    private PermissionRequester eventListener;

    /**
     * 录音.
     */
    private AudioRecorder audioRecord;

    private TrackerContract audioHelper;
    /**
     * 事件回调.
     */
    private EventCallback sender;

    /**
     * Created at class load; the constructor installs a ViewFactory, so presenterFactory is
     * non-null unless a caller sets it to null.
     */
    public static final CommentSDK instance = new CommentSDK();

    public static CommentSDK getInstance() {
        return instance;
    }

    private CommentSDK() {
        presenterFactory = new ViewFactory();
    }

    /**
     * 检查配置
     */
    private void checkConfig() {
        // These three throw NullPointerException naming the missing part; no default is supplied
        // for them.
        if (repository == null) {
            throw new NullPointerException("CommentSDK's Repository is null !!!");
        }

        if (presenterFactory == null) {
            throw new NullPointerException("CommentSDK's PresenterFactory is null !!!");
        }

        if (authProvider == null) {
            throw new NullPointerException("CommentSDK's AuthorizationProvider is null !!!");
        }

        if (audioHelper == null) {
            audioHelper = ReadTracker.getInstance();
        }

        // The default recorder uses getContext, the application context stored by the Builder
        // constructor.
        if (audioRecord == null) {
            audioRecord = new com.brivotec.comment.record.encoder.AudioRecorder.Builder(getContext())
                    .build();
        }
    }

    public void dispatch(String type) {
        // Sends a shared empty bundle when the caller has no extras.
        dispatchWithExtras(type, Bundle.EMPTY);
    }

    public void dispatchWithExtras(String type, Bundle bundle) {
        // Events are dropped without error when no sender is set.
        if (sender != null) {
            sender.onEvent(type, bundle);
        }
    }

    public CommentConfig getConfig() {
        return config != null ? config : DefaultConfig.getInstance();
    }

    public AccountProvider getAuthProvider() {
        return authProvider != null ? authProvider : DefaultAccountProvider.getInstance();
    }

    public PermissionRequester getEventListener() {
        return eventListener;
    }

    public CommentCallback getRepository() {
        return repository;
    }

    public AudioRecorder getAudioRecorder() {
        return audioRecord;
    }

    public TrackerContract getAudioHelper() {
        return audioHelper;
    }

    public ViewProvider getPresenterFactory() {
        return presenterFactory;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 当前所使用的语言.
     */
    public String getLanguage() {
        // Falls back to "en" when no account provider is set; unlike getAuthProvider it does not
        // consult the default provider.
        String lang = "en";
        if (authProvider != null) {
            lang = authProvider.getLanguage(context);
        }
        return lang;
    }

    public static class Builder {

        public Builder(Context context) {
            // Stores the application context rather than the one passed in; the argument must not
            // be null.
            getInstance().context = context.getApplicationContext();
        }

        public Builder setAudioRecorder(AudioRecorder recorder) {
            getInstance().audioRecord = recorder;
            return this;
        }

        public Builder setAuthProvider(AccountProvider provider) {
            getInstance().authProvider = provider;
            return this;
        }

        public Builder setSender(EventCallback sender) {
            getInstance().sender = sender;
            return this;
        }

        public Builder setConfig(CommentConfig config) {
            getInstance().config = config;
            return this;
        }

        /**
         * The app's image loader serves both comment pictures and avatars.
         */
        public Builder setImageLoader(final ImageLoader2 imageLoader) {
            // Replaces any config set earlier, and a later setConfig replaces this one; images and
            // avatars both go through the same loader call.
            getInstance().config = new CommentConfig() {
                @Override
                public void loadImage(String url, int placeholder, ImageView imageView) {
                    imageLoader.load(url, placeholder, imageView);
                }

                @Override
                public void loadAvatar(String url, int placeholder, ImageView imageView) {
                    imageLoader.load(url, placeholder, imageView);
                }
            };
            return this;
        }

        public Builder setEventListener(PermissionRequester eventListener) {
            getInstance().eventListener = eventListener;
            return this;
        }

        public Builder setPresenterFactory(ViewProvider  presenterFactory) {
            getInstance().presenterFactory = presenterFactory;
            return this;
        }

        public Builder setRepository(CommentCallback repository) {
            getInstance().repository = repository;
            return this;
        }

        /**
         * Returns the same singleton each time and throws from checkConfig if a required part is
         * unset.
         */
        public CommentSDK build() {
            getInstance().checkConfig();
            return getInstance();
        }
    }
}
