package com.belvalin.mvp.ui.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ChannelSet;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.category.presenter.CategoryPresenter;
import com.belvalin.mvp.ui.category.view.CategoryView;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;
import com.belvalin.support.ChannelManager;
import com.brivotec.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run interest picker: the user taps the channels they like and submits them. From the
 * splash it then opens the main screen; opened from the feed card (extra from_list) it just
 * closes.
 */
public class ChooseCateActivity extends BaseActionBarActivity implements CategoryView {
    private final CategoryPresenter presenter = new CategoryPresenter();
    private final ChannelChipAdapter adapter = new ChannelChipAdapter();
    private ProgressBar loadingView;
    private boolean fromList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_cate;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        fromList = getIntent().getBooleanExtra("from_list", false);
    }

    @Override
    protected void initViews() {
        presenter.attach(this, this);
        loadingView = findViewByIdAndCast(R.id.loading_progress);
        RecyclerView listView = findViewByIdAndCast(R.id.choose_cate_list);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        listView.setAdapter(adapter);
        adapter.setClickListener(new ChannelChipAdapter.ChipClickListener() {
            @Override
            public void onChipClick(ChannelChipAdapter.ChipHolder holder, int position) {
                ChannelItem item = adapter.getChannels().get(position);
                item.selected = !item.selected;
                adapter.notifyItemChanged(position);
            }
        });
        findViewByIdAndCast(R.id.choose_cate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitInterestedCategories(getSelectedChannels());
            }
        });
        loadChannels();
    }

    /**
     * The interests the registration offered come first (posted sticky by the language step);
     * without them the channels in memory, and with none there, the stored ones are read.
     */
    private void loadChannels() {
        ChannelSet offered = EventBus.getDefault().removeStickyEvent(ChannelSet.class);
        if (offered != null && offered.pending != null && !offered.pending.isEmpty()) {
            adapter.setChannels(offered.pending);
            return;
        }
        List<ChannelItem> channels = new ArrayList<>();
        channels.addAll(ChannelManager.getInstance().getMyChannels());
        channels.addAll(ChannelManager.getInstance().getOtherChannels());
        if (!channels.isEmpty()) {
            adapter.setChannels(channels);
            return;
        }
        new ChannelDao().loadLocal(new ChannelListCallback() {
            @Override
            public void onResult(List<ChannelItem> result) {
                adapter.setChannels(result);
            }
        });
    }

    private List<ChannelItem> getSelectedChannels() {
        List<ChannelItem> selected = new ArrayList<>();
        for (ChannelItem item : adapter.getChannels()) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubmitResult(boolean success) {
        loadingView.setVisibility(View.GONE);
        if (!success) {
            ToastUtils.showToast(this, R.string.request_timeout);
            return;
        }
        if (fromList) {
            finish();
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
