/*
 * Full-screen dialog where the user picks how many items each offline request fetches and which
 * channel categories to download. The constructor wires the count radio group, restores the saved
 * count and fills the tag layout from the user's channels, preselecting the default and previously
 * saved categories. The download button is bound on each show. Pressing it with at least one tag
 * selected records an analytics event, saves the selection to OfflineChannelStore, hands it to the
 * listener and closes the dialog.
 */
package com.belvalin.dialog.misc;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivotec.utils.CollectionUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.hostconfig.ApiHosts;
import com.belvalin.mvp.ui.category.CategoryDefaults;
import com.belvalin.offline.ChannelLoader;
import com.belvalin.offline.OfflineChannelStore;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.OfflineEventFactory;
import com.belvalin.support.ChannelManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChannelDialog extends Dialog {
    List<ChannelItem> channelItems = new ArrayList<>();
    ImageView closeButton;

    RadioButton button50, button30, button100;

    private OnSelectListener listener;
    TagFlowLayout tagLayout;

    public ChannelDialog(Context context) {
        super(context, R.style.fullscreen_dialog_style);
        setContentView(R.layout.channel_dialog_layout);
        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // count config
        button30 = (RadioButton) findViewById(R.id.button_30);
        button50 = (RadioButton) findViewById(R.id.button_50);
        button100 = (RadioButton) findViewById(R.id.button_100);
        RadioGroup group = (RadioGroup) findViewById(R.id.request_count_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than the 30 and 50 buttons maps to 100. The same number is
                // written to ApiHosts.offlinePerCount and persisted as the offline per-count.
                ApiHosts.offlinePerCount = checkedId == R.id.button_30 ? 30
                        : (checkedId == R.id.button_50 ? 50 : 100);
                DynamicConfig.getInstance().saveOfflinePerCount(ApiHosts.offlinePerCount);
            }
        });
        // Runs after the listener is attached. Checking the saved button fires the listener, which
        // reapplies the saved count to ApiHosts.offlinePerCount at construction.
        selectSavedCount();

        tagLayout = (TagFlowLayout) findViewById(R.id.cate_tag_layout);
        // init channelItems
        loadChannels();
    }

    /**
     * Maps the stored count to its button: 30 and 50 pick their own buttons, and any other value
     * picks the 100 button.
     */
    private void selectSavedCount() {
        int savedCount = DynamicConfig.getInstance().getOfflinePerCount();
        RadioButton selectButton = savedCount == 30 ? button30 : (savedCount == 50 ? button50 : button100);
        selectButton.setChecked(true);
    }

    /**
     * Builds the preselected category list and the tag list. Saved channels are moved to the end
     * of the list rather than added twice, so defaults [a, b] with saved {b, c} become [a, b, c].
     */
    private void loadChannels() {
        List<String> categories = CategoryDefaults.getCategories(getContext());
        Set<String> channels = OfflineChannelStore.getInstance().getChannels(getContext());
        categories.removeAll(channels);
        categories.addAll(channels);
        // With no saved channels, the localized rec label is added to the preselected list.
        if (CollectionUtils.isEmpty(channels)) {
            categories.add(getContext().getResources().getString(R.string.rec));
        }
        // channelItems collects the user's channels in the order of the category list, and a
        // category that matches several items adds each of them.
        final List<ChannelItem> items = ChannelManager.getInstance().getMyChannels();
        for (String c : categories) {
            for (ChannelItem item : items) {
                if (item.category.equals(c)) {
                    channelItems.add(item);
                }
            }
        }

        // A second pass over the same list puts any rec item not already collected at the front of
        // channelItems. It also removes reserved channels from items, the list the tag layout
        // shows, and does so through the iterator so the loop stays valid.
        Iterator<ChannelItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ChannelItem item = iterator.next();
            String category = item.category.toLowerCase();
            if ("rec".equals(category) && !channelItems.contains(item)) {
                channelItems.add(0, item);
            }
            if (ChannelLoader.isReservedChannel(category)) {
                iterator.remove();
            }
        }

        // Each tag shows the channel name, and setSelected preselects a tag when its category is
        // in the category list.
        com.zhy.view.flowlayout.TagAdapter adapter = new com.zhy.view.flowlayout.TagAdapter<ChannelItem>(items) {
            @Override
            public View getView(FlowLayout parent, int position, final ChannelItem t) {
                TextView tv = (TextView) LayoutInflater.from(ChannelDialog.this.getContext()).inflate(
                        R.layout.cate_tg_tv_download_layout, parent, false);
                tv.setText(t.name);
                return tv;
            }

            @Override
            public boolean setSelected(int position, final ChannelItem t) {
                return categories.contains(t.category);
            }
        };
        tagLayout.setAdapter(adapter);
    }


    /**
     * Called from show, so the click listener is set again on every show and replaces the previous
     * one.
     */
    private void bindDownloadButton() {
        findViewById(R.id.start_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, a toast appears and the dialog stays open. With no
                // listener set, the click does nothing: the selection is not tracked, saved or
                // passed on, and the dialog stays open.
                if (CollectionUtils.isEmpty(tagLayout.getSelectedItems())) {
                    ToastUtils.show(getContext(), R.string.at_least_one_category);
                } else {
                    if (listener != null) {
                        List<ChannelItem> items = tagLayout.getSelectedItems();
                        Analytics.getInstance().trackEvent(OfflineEventFactory.startOfflineEvent(items));
                        // The selection is saved before the listener runs, so the next
                        // loadChannels preselects these categories.
                        OfflineChannelStore.getInstance().saveChannels(getContext(), items);
                        listener.onSelected(items);
                        dismiss();
                    }
                }
            }
        });
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        bindDownloadButton();
    }

    public interface OnSelectListener {
        void onSelected(List<ChannelItem> selectedItems);
    }
}
