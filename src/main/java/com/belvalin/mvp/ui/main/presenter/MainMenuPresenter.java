package com.belvalin.mvp.ui.main.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvalin.R;
import com.belvalin.beans.Tag;
import com.belvalin.dialog.misc.ChannelDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.MediaCooperationActivity;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.main.view.MenuItemListener;
import com.belvalin.mvp.ui.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Me tab: the menu list (media cooperation, settings, feedback) and the actions in
 * the row above it (bookmarks, offline download). A menu item is told apart by its icon, which
 * Tag keeps in position.
 */
public class MainMenuPresenter extends BasePresenter<MenuItemListener> {
    private static final int ICON_MEDIA = R.drawable.me_icon_for_media;
    private static final int ICON_SETTING = android.R.drawable.ic_menu_preferences;
    private static final int ICON_FEEDBACK = android.R.drawable.ic_menu_edit;

    private ChannelDialog.OnSelectListener offlineChannelListener;
    private Bundle promotionBundle;
    private String promotionParam;
    private int unreadNotificationCount;

    /**
     * Kept for the Me tab from the intent that opened the main screen.
     */
    public void setPromotionParams(Bundle bundle, String param) {
        this.promotionBundle = bundle;
        this.promotionParam = param;
    }

    public void setOfflineChannelListener(ChannelDialog.OnSelectListener listener) {
        this.offlineChannelListener = listener;
    }

    public void setUnReadNotificationCount(int count) {
        this.unreadNotificationCount = count;
    }

    public List<Tag> prepareMenuItems() {
        List<Tag> items = new ArrayList<>();
        if (getContext() == null) {
            return items;
        }
        items.add(new Tag(getString(R.string.media_at_bloggers), ICON_MEDIA));
        items.add(new Tag(getString(R.string.setting), ICON_SETTING));
        items.add(new Tag(getString(R.string.feedback_tips), ICON_FEEDBACK));
        return items;
    }

    public void clickMenuItem(Tag tag) {
        if (!isAttached() || tag == null) {
            return;
        }
        if (tag.position == ICON_MEDIA) {
            getContext().startActivity(new Intent(getContext(), MediaCooperationActivity.class));
        } else if (tag.position == ICON_SETTING) {
            getContext().startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (tag.position == ICON_FEEDBACK) {
            getView().openFeedback();
        }
    }

    /**
     * Bookmarks open the favorites list; offline opens the channel picker, whose choice goes to
     * the offline channel listener.
     */
    public void setupMenuTopAction(View rootView) {
        if (rootView == null) {
            return;
        }
        View bookmark = rootView.findViewById(R.id.middle_menu_bookmark_tv);
        if (bookmark != null) {
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), FavoriteNewsActivity.class));
                }
            });
        }
        View offline = rootView.findViewById(R.id.middle_menu_offline_tv);
        if (offline != null) {
            offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelDialog dialog = new ChannelDialog(v.getContext());
                    dialog.setListener(offlineChannelListener);
                    dialog.show();
                }
            });
        }
    }
}
