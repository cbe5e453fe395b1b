/*
 * Runs the "Me" page: the user's avatar and name with login and logout, a menu list, language
 * switching, an offline-download entry with a progress ring, and a notification badge. Four
 * presenters do the work and call back into this fragment's view methods. initViews registers with
 * EventBus and attaches the presenters, and onDestroyView undoes both. onResume rebuilds the menu
 * and login state, and reloadLanguage calls onResume directly so the adapter exists before it
 * refreshes the menu. unreadCount is the one piece of state shared by the builder method, the
 * event handlers and the badge.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.ui.widgets.CircleImageView;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.BelvaLinSdk;
import com.belvalin.account.UserManager2;
import com.belvalin.adapters.feed.DrawerMenuAdapter;
import com.belvalin.statistics.Analytics;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.Tag;
import com.belvalin.bus.events.ContentEvent;
import com.belvalin.common.events.MainTabEvent;
import com.belvalin.common.events.UnreadChangedEvent;
import com.belvalin.common.tracking.TrackingUtils;
import com.belvalin.config.AppSettings2;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.parser.TopicParser;
import com.belvalin.dialog.LanguageDialog;
import com.belvalin.dialog.misc.ChannelDialog;
import com.belvalin.facebook.User;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.view.IndexListener;
import com.belvalin.mvp.ui.main.view.LanguageListener;
import com.belvalin.mvp.ui.main.view.MenuItemListener;
import com.belvalin.mvp.ui.main.view.TabSelectListener;
import com.belvalin.mvp.ui.main.helper.GuidePopupHelper;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.main.presenter.MainMenuPresenter;
import com.belvalin.mvp.ui.main.presenter.NotificationPresenter;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.search.news.NewsSearchActivity;
import com.belvalin.mvp.ui.subscribe.SubscribeActivity;
import com.belvalin.net2.VolleyManager;
import com.belvalin.R;
import com.belvalin.social.FacebookShareHelper;
import com.belvalin.support.debug.ErrorReporter;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Presenters and other screens drive this fragment through the overridden callbacks below, such as
 * resetView, showDownloading, refreshMenu and onTabSelected.
 */
public class MeFragment extends BaseFragment implements MenuItemListener, TabSelectListener,
        LanguageListener, IndexListener {

    private RecyclerView menuRecycler;
    private CircleImageView userIcon;
    private TextView usernameView;
    private CircleProgress downloadProgress;
    private TextView offlineText;
    private ViewGroup offlineContainer;
    private TextView languageTip;
    private TextView menuRightText;
    private TextView bookmarkText;
    private TextView followText;
    private TextView notificationText;
    private DrawerMenuAdapter menuAdapter;
    private GuidePopupHelper guideHelper;
    private TextView notificationCircle;

    /**
     * Each fragment instance owns its four presenters; they are attached in initViews or
     * bindUserViews and detached together in onDestroyView.
     */
    private MainMenuPresenter mainMenuPresenter = new MainMenuPresenter();
    private NotificationPresenter notificationPresenter = new NotificationPresenter();
    private LanguagePresenter languagePresenter = new LanguagePresenter();
    private OfflineDownloadPresenter offlineDownloadPresenter = new OfflineDownloadPresenter();

    /**
     * Last badge count. withUnreadCount can set it before any view exists, initViews then applies
     * it, and UnreadChangedEvent lowers it.
     */
    private int unreadCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    public void applyPromotion(Bundle bundle, String param) {
        mainMenuPresenter.setPromotionParams(bundle, param);
    }

    /**
     * The helper is created lazily and kept even when nothing is shown; a null group or a count of
     * zero or less skips the popup.
     */
    public void showMenuGuide(final ViewGroup viewGroup, final int count) {
        if (this.guideHelper == null) {
            this.guideHelper = new GuidePopupHelper(getActivity());
        }
        if (viewGroup != null && count > 0) {
            this.guideHelper.showDownloadedGuide(viewGroup, count);
        }
    }

    /**
     * Compares the displayed name with the incoming one, ignoring case, so "Ann" against "ann"
     * does not reset anything. An empty displayed name, as on first bind, also skips the reset. A
     * different name turns off customized categories and broadcasts the removal intent.
     */
    public void onUserChanged(User user) {
        String shownName = this.usernameView.getText().toString();
        if (!TextUtils.isEmpty(shownName) && !user.name.equalsIgnoreCase(shownName)) {
            CustomizeCategoryConfig.getInstance().setCustomizeCate(false);
            getActivity().sendBroadcast(new Intent("com.belvalin.remove.cate.item"));
        }
        if (!TextUtils.isEmpty(user.name)) {
            showUser(user);
        }
    }

    /**
     * The language name set here survives only for an empty language, because reloadLanguage
     * otherwise overwrites menuRightText with the localized title. Cached topic group names are
     * cleared before the ContentEvent goes out.
     */
    protected void onLanguageChanged(String language) {
        this.languagePresenter.resetHandler();
        this.menuRightText.setText(LanguageManager.getInstance().getLanguageName(getActivity()));
        reloadLanguage(language);
        TrackingUtils.trackLanguage(language);
        TopicParser.getGroupNames().clear();
        EventBus.getDefault().post(ContentEvent.create(language));
    }

    /**
     * A null or empty language does nothing. onResume runs first because it creates a new menu
     * adapter, which refreshMenu then fills. Every label is then set again from resources, and the
     * offline download, notification count, top action and login state are reset in turn.
     */
    private void reloadLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            onResume();
            applyLanguage();
            refreshMenu();
            this.languageTip.setText(R.string.setting_language);
            this.bookmarkText.setText(R.string.bookmarks);
            this.followText.setText(getString(R.string.subscribe));
            this.offlineText.setText(R.string.offline_news);
            this.notificationText.setText(R.string.notification);
            this.menuRightText.setText(R.string.lang_title);
            this.offlineDownloadPresenter.resetDownLoad();
            refreshOfflineSection();
            resetOfflineButton();
            this.notificationPresenter.checkNotificationCount();
            this.mainMenuPresenter.setupMenuTopAction(this.rootView);
            refreshLoginState();
        }
    }

    /**
     * EventBus registration comes first, and each presenter is attached before its listener is
     * set. A cancelled language change posts a ContentEvent without a language, while a successful
     * one goes through onLanguageChanged.
     */
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        this.mainMenuPresenter.attach(getActivity(), this);
        this.mainMenuPresenter.setupMenuTopAction(this.rootView);
        this.languagePresenter.attach(getActivity(), this);
        this.languagePresenter.setLanguageListener(new LanguagePresenter.DefaultLanguageListener() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                EventBus.getDefault().post(ContentEvent.create());
            }

            @Override
            public void onSuccess(String language, User user) {
                super.onSuccess(language, user);
                MeFragment.this.onLanguageChanged(language);
            }
        });
        // The selected channel list is ignored; any selection simply triggers the download button.
        this.mainMenuPresenter.setOfflineChannelListener(new ChannelDialog.OnSelectListener() {
            @Override
            public void onSelected(List<ChannelItem> list) {
                MeFragment.this.offlineDownloadPresenter.clickDownloadBtn();
            }
        });
        this.notificationText = (TextView) findChildView(R.id.middle_menu_notification_tv);
        this.notificationCircle = (TextView) findChildView(R.id.notification_circle_view);
        this.bookmarkText = (TextView) findChildView(R.id.middle_menu_bookmark_tv);
        this.followText = (TextView) findChildView(R.id.middle_menu_follow_tv);
        // offlineText must be found here, before bindUserViews, because bindDownloadViews sets its
        // drawable and visibility.
        this.offlineText = (TextView) findChildView(R.id.middle_menu_offline_tv);
        this.languageTip = (TextView) findChildView(R.id.language_tip_tv);
        this.menuRightText = (TextView) findChildView(R.id.menu_text_right_tv);
        this.menuRightText.setText(LanguageManager.getInstance().getLanguageName(getActivity()));
        findChildView(R.id.change_language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeFragment.this.showLanguageDialog();
            }
        });
        bindUserViews();
        // The notification presenter gets the application context, unlike the others, which get
        // the activity.
        this.notificationPresenter.attach(getActivity().getApplicationContext(), this);
        // Applies any count stored by withUnreadCount; notificationCircle was found above, so the
        // badge can show it.
        updateNotificationBadge(this.unreadCount);
        setupLoginLongPress();
        // The container must be assigned before refreshOfflineSection, which dereferences it.
        this.offlineContainer = (ViewGroup) findChildView(R.id.middle_menu_offline);
        refreshOfflineSection();
        this.notificationPresenter.checkNotificationCount();
        findChildView(R.id.middle_menu_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeFragment.this.openSubscribe();
            }
        });
        findChildView(R.id.middle_menu_notification_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), NotificationCenterActivity.class));
            }
        });
        findChildView(R.id.search_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeFragment.this.getActivity().startActivity(new Intent(MeFragment.this.getActivity(), NewsSearchActivity.class));
            }
        });
    }

    /**
     * Clears the completed flag before the change starts; the result comes back through the
     * listener set in initViews.
     */
    public void changeLanguage(String language) {
        this.languagePresenter.setChangeCompleted(false);
        this.languagePresenter.changeLanguage(language);
    }

    /**
     * A true isOfflineEnabled hides the entry and clears its stored offline entry. Otherwise the
     * entry is shown.
     */
    private void refreshOfflineSection() {
        if (isOfflineEnabled()) {
            this.offlineContainer.setVisibility(View.GONE);
            AppSettings2.getInstance().clearOfflineEntry();
            return;
        }
        this.offlineContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The icon and the name share loginClickListener, a field initializer that is already set at
     * this point. Download progress from the presenter is routed to onDownloadProgress.
     */
    private void bindUserViews() {
        this.userIcon = (CircleImageView) findChildView(R.id.user_icon_imageview);
        this.usernameView = (TextView) findChildView(R.id.username_tv);
        this.userIcon.setOnClickListener(this.loginClickListener);
        this.usernameView.setOnClickListener(this.loginClickListener);
        bindDownloadViews();
        this.offlineDownloadPresenter.attach(getActivity(), this);
        this.offlineDownloadPresenter.setOnProgressListener(new OfflineDownloadPresenter.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                MeFragment.this.onDownloadProgress(progress);
            }
        });
    }

    /**
     * Tapping the progress ring cancels the download and restores the button. The starting icon
     * comes from offlineIconRes.
     */
    private void bindDownloadViews() {
        this.downloadProgress = (CircleProgress) findChildView(R.id.download_progress);
        this.downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeFragment.this.offlineDownloadPresenter.cancelDownload();
                MeFragment.this.resetOfflineButton();
            }
        });
        this.offlineText.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(offlineIconRes()), null, null);
        resetDownloadView();
    }

    /**
     * Unlike resetOfflineButton, this shows the text only when isOfflineEnabled is false.
     */
    private void resetDownloadView() {
        this.downloadProgress.setVisibility(View.GONE);
        this.downloadProgress.setProgress(0);
        this.offlineText.setVisibility(!isOfflineEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every onResume and replaces the adapter each time. The click listener casts every
     * menu item to Tag before handing it to the presenter.
     */
    private void setupMenu() {
        this.menuRecycler = (RecyclerView) findChildView(R.id.menu_recyclerview);
        this.menuRecycler.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        this.menuAdapter = new DrawerMenuAdapter();
        this.menuAdapter.addItems(this.mainMenuPresenter.prepareMenuItems());
        this.menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Object obj, int position) {
                handleMenuClick((Tag) obj, position);
            }

            public void handleMenuClick(Tag tag, int position) {
                MeFragment.this.mainMenuPresenter.clickMenuItem(tag);
            }
        });
        this.menuRecycler.setAdapter(this.menuAdapter);
    }

    /**
     * Installed only when BelvaLinSdk.enabled is set. Returning false reports the long click as
     * not consumed.
     */
    private void setupLoginLongPress() {
        if (BelvaLinSdk.enabled) {
            findChildView(R.id.login_layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ErrorReporter.getInstance().showDialog(MeFragment.this.getActivity());
                    return false;
                }
            });
        }
    }

    /**
     * Positive values move the ring, and 0 leaves it as it is. At 100 or more, the done state
     * appears only if the presenter counted downloads, so 100 with a count of 0 only fills the
     * ring. -1 skips the ring and resets the button.
     */
    private void onDownloadProgress(int progress) {
        if (this.downloadProgress != null && progress > 0) {
            this.downloadProgress.setProgress(progress);
        }
        if (progress >= 100 && this.offlineDownloadPresenter.getDownloadCount() > 0) {
            notifyDownloadDone();
        } else if (progress == -1) {
            resetOfflineButton();
        }
    }

    /**
     * The icon is switched first, whatever the fragment's state. If the activity is finishing or
     * the fragment is detached, nothing else happens. A hidden fragment shows a toast with the
     * count; a visible one posts the guide popup after 100 ms on the main looper.
     */
    private void notifyDownloadDone() {
        showDownloadedIcon();
        if (!isActivityFinishing() && !isDetached()) {
            if (isHidden()) {
                ToastUtils.show(getActivity(), String.format(
                        getActivity().getString(R.string.guide_stories_downloaded),
                        this.offlineDownloadPresenter.getDownloadCount()));
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MeFragment.this.showMenuGuide(MeFragment.this.offlineContainer,
                                MeFragment.this.offlineDownloadPresenter.getDownloadCount());
                    }
                }, 100);
            }
        }
    }

    /**
     * True only when Volley's offline flag is set and no network is available.
     */
    private boolean isOfflineMode() {
        return VolleyManager.getInstance().isOffline() && !ScreenUtils.isNetworkAvailable(getActivity());
    }

    /**
     * Cases: flag off gives offline_reading; flag on with no network gives offline_reading; flag
     * on with a network gives downloaded_offline.
     */
    private int offlineIconRes() {
        return (!VolleyManager.getInstance().isOffline() || isOfflineMode())
                ? R.drawable.offline_reading
                : R.drawable.downloaded_offline;
    }

    /**
     * Always makes the text visible, regardless of isOfflineEnabled, and picks the icon through
     * offlineIconRes.
     */
    private void resetOfflineButton() {
        this.downloadProgress.setVisibility(View.GONE);
        this.downloadProgress.setProgress(0);
        this.offlineText.setVisibility(View.VISIBLE);
        this.offlineText.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(offlineIconRes()), null, null);
    }

    @Override
    public void resetView() {
        resetOfflineButton();
    }

    /**
     * Forces the offline_reading icon without checking the Volley flag or the network.
     */
    @Override
    public void showOfflineView() {
        this.offlineText.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.offline_reading),
                null, null);
    }

    @Override
    public void showDownloading() {
        this.downloadProgress.setVisibility(View.VISIBLE);
        this.offlineText.setVisibility(View.GONE);
    }

    /**
     * The drawable comes from the application's resources, which do not need the fragment to be
     * attached; notifyDownloadDone calls this before its detached check.
     */
    private void showDownloadedIcon() {
        this.downloadProgress.setVisibility(View.GONE);
        this.downloadProgress.setProgress(0);
        this.offlineText.setVisibility(View.VISIBLE);
        this.offlineText.setCompoundDrawablesWithIntrinsicBounds(null,
                BelvaLinApp.getInstance().getResources().getDrawable(
                        R.drawable.downloaded_offline),
                null, null);
    }

    /**
     * Mirrors initViews: it unregisters from EventBus and detaches every presenter before the base
     * class tears down the view.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        this.mainMenuPresenter.detach();
        this.notificationPresenter.detach();
        this.languagePresenter.detach();
        this.offlineDownloadPresenter.detach();
        super.onDestroyView();
    }

    /**
     * greenrobot EventBus delivers this on the main thread. Type 1 reloads with the event's
     * language, type 2 cancels and resets the download, and other types are ignored.
     */
    public void onEventMainThread(ContentEvent contentEvent) {
        switch (contentEvent.type) {
            case 1:
                reloadLanguage(contentEvent.language);
                return;
            case 2:
                this.offlineDownloadPresenter.cancelDownloadAndReset();
                return;
            default:
                return;
        }
    }

    /**
     * Only type 1 is handled. The event count is subtracted and the result clamped at zero, so 3
     * unread minus 5 gives 0 and hides the badge.
     */
    public void onEventMainThread(UnreadChangedEvent unreadChangedEvent) {
        if (unreadChangedEvent.type == 1) {
            updateNotificationBadge(Math.max(0, this.unreadCount - unreadChangedEvent.count));
        }
    }

    /**
     * Re-queries the notification count each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && this.notificationPresenter != null) {
            this.notificationPresenter.checkNotificationCount();
        }
    }

    /**
     * The tab's count replaces the badge value directly.
     */
    @Override
    public void onTabSelected(int count) {
        updateNotificationBadge(count);
    }

    @Override
    public void onIndexChanged(int index) {
    }

    /**
     * Builder-style setter that only stores the count; the badge is drawn later, in initViews.
     */
    public MeFragment withUnreadCount(int count) {
        this.unreadCount = count;
        return this;
    }

    /**
     * The count is stored even before the views exist. When the circle exists, a positive count
     * shows the number, and zero or less makes it INVISIBLE so its layout space stays. The menu
     * presenter receives the count only when the circle exists.
     */
    public void updateNotificationBadge(int count) {
        this.unreadCount = count;
        if (this.notificationCircle != null) {
            if (count > 0) {
                this.notificationCircle.setText(count + "");
                this.notificationCircle.setVisibility(View.VISIBLE);
            } else {
                this.notificationCircle.setVisibility(View.INVISIBLE);
            }
            if (this.mainMenuPresenter != null) {
                this.mainMenuPresenter.setUnReadNotificationCount(this.unreadCount);
            }
        }
    }

    /**
     * Assumes the host is MainActivity; it switches to tab 0 and posts a MainTabEvent.
     */
    @Override
    public void onHomeClicked() {
        ((MainActivity) getActivity()).setTabIndex(0);
        EventBus.getDefault().post(MainTabEvent.create(4));
    }

    /**
     * The dialog's listener overrides only onSuccess, which applies the language and then
     * dismisses the dialog.
     */
    public void showLanguageDialog() {
        Analytics.getInstance().trackLanguageDialog();
        languagePresenter.setChangeCompleted(false);
        final LanguageDialog dialog = new LanguageDialog(getActivity());
        dialog.setListener(new LanguagePresenter.DefaultLanguageListener() {
            @Override
            public void onSuccess(String language, User user) {
                MeFragment.this.onLanguageChanged(language);
                DialogUtils.dismiss(dialog);
            }
        });
        DialogUtils.show(dialog);
    }

    /**
     * Depends on menuAdapter, which is created by setupMenu in onResume.
     */
    @Override
    public void refreshMenu() {
        this.menuAdapter.clearItems();
        this.menuAdapter.addItems(this.mainMenuPresenter.prepareMenuItems());
    }

    @Override
    public void openFeedback() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    private void openSubscribe() {
        startActivity(new Intent(getActivity(), SubscribeActivity.class));
    }

    /**
     * Rebuilds the menu and login state on every resume, so changes made on other screens appear
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupMenu();
        refreshLoginState();
    }

    private void refreshLoginState() {
        if (UserManager2.getInstance().isLoggedIn()) {
            showUser(UserManager2.getInstance().getUser());
        } else {
            showLoggedOutState();
        }
    }

    /**
     * The icon and the text both depend on whether Facebook sharing is enabled, showing the
     * sign-in prompt or the app name.
     */
    private void showLoggedOutState() {
        this.userIcon.setImageResource(FacebookShareHelper.isFacebookEnabled()
                ? R.drawable.facebook_login
                : R.drawable.belvalin_loading);
        this.usernameView.setVisibility(View.VISIBLE);
        this.usernameView.setText(FacebookShareHelper.isFacebookEnabled()
                ? R.string.signin_tips
                : R.string.app_name);
    }

    /**
     * The portrait is loaded asynchronously by Universal Image Loader with the user-portrait
     * display options.
     */
    private void showUser(User user) {
        this.userIcon.setVisibility(View.VISIBLE);
        this.usernameView.setVisibility(View.VISIBLE);
        this.usernameView.setText(user.name);
        ImageLoader.getInstance().displayImage(user.portraitUrl, this.userIcon, ImageOptions.getUserPortraitOptions());
    }

    /**
     * True only for the English language when dynamic config hides offline; callers then hide the
     * offline entry.
     */
    private boolean isOfflineEnabled() {
        return LanguageManager.getInstance().isEnglish(getActivity()) && DynamicConfig.getInstance().isHiddenOffline();
    }

    /**
     * Confirming logs out through the host only when it is a BaseLoginActivity, then shows the
     * logged-out state and resets customized categories with the same broadcast as onUserChanged.
     * Cancel has no listener and just closes the dialog.
     */
    private void confirmLogout() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quit_confirm)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FragmentActivity activity = MeFragment.this.getActivity();
                                if (activity instanceof BaseLoginActivity) {
                                    ((BaseLoginActivity) activity).logout();
                                }
                                MeFragment.this.showLoggedOutState();
                                CustomizeCategoryConfig.getInstance().setCustomizeCate(false);
                                MeFragment.this.getActivity().sendBroadcast(
                                        new Intent("com.belvalin.remove.cate.item"));
                            }
                        })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Logged-out users start a Facebook login through the host activity, and logged-in users get
     * the logout confirmation.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserManager2.getInstance().isLoggedIn()) {
                FragmentActivity activity = MeFragment.this.getActivity();
                if (activity instanceof BaseLoginActivity) {
                    ((BaseLoginActivity) activity).loginToFacebook();
                }
            } else {
                MeFragment.this.confirmLogout();
            }
        }
    };
}
