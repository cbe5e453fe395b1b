package com.belvalin.mvp.ui.category;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.category.drag.ChannelDragCallback;
import com.belvalin.mvp.ui.category.presenter.EditCatePresenter;
import com.belvalin.mvp.ui.category.view.ChannelListView;
import com.belvalin.res.R;
import com.belvalin.support.ChannelManager;
import com.brivotec.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the channel bar: my channels on top (long press to drag, tap to remove; the first one
 * stays), the other channels below (tap to add). Leaving the screen saves, uploads and broadcasts
 * the new channel list when it changed.
 */
public class EditCateActivity extends BaseActionBarActivity implements ChannelListView {
    private final EditCatePresenter presenter = new EditCatePresenter();
    private final ChannelChipAdapter myAdapter = new ChannelChipAdapter();
    private final ChannelChipAdapter otherAdapter = new ChannelChipAdapter();
    private ItemTouchHelper touchHelper;
    private boolean changed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_cate;
    }

    @Override
    protected void initViews() {
        presenter.attach(this, this);

        RecyclerView myList = findViewByIdAndCast(R.id.my_cate_list);
        myList.setLayoutManager(new GridLayoutManager(this, 4));
        myList.setAdapter(myAdapter);
        myAdapter.setFixedCount(1);
        touchHelper = new ItemTouchHelper(new ChannelDragCallback() {
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                changed = true;
            }
        });
        touchHelper.attachToRecyclerView(myList);
        myAdapter.setDragHelper(touchHelper);
        myAdapter.setClickListener(new ChannelChipAdapter.ChipClickListener() {
            @Override
            public void onChipClick(ChannelChipAdapter.ChipHolder holder, int position) {
                if (position == 0) {
                    return;
                }
                if (myAdapter.getItemCount() <= 2) {
                    ToastUtils.showToast(EditCateActivity.this, R.string.at_least_one_category);
                    return;
                }
                ChannelItem item = myAdapter.getChannels().get(position);
                myAdapter.remove(position);
                item.selected = false;
                otherAdapter.add(item);
                changed = true;
            }
        });

        RecyclerView otherList = findViewByIdAndCast(R.id.other_cate_list);
        otherList.setLayoutManager(new GridLayoutManager(this, 4));
        otherList.setAdapter(otherAdapter);
        otherAdapter.setClickListener(new ChannelChipAdapter.ChipClickListener() {
            @Override
            public void onChipClick(ChannelChipAdapter.ChipHolder holder, int position) {
                ChannelItem item = otherAdapter.getChannels().get(position);
                otherAdapter.remove(position);
                item.selected = true;
                myAdapter.add(item);
                changed = true;
            }
        });

        myAdapter.setChannels(ChannelManager.getInstance().getMyChannels());
        otherAdapter.setChannels(ChannelManager.getInstance().getOtherChannels());
        presenter.fetchAllChannel();
    }

    /**
     * Every channel the server has that is not among mine goes to the other list.
     */
    @Override
    public void showChannels(List<ChannelItem> channels) {
        List<ChannelItem> others = new ArrayList<>();
        for (ChannelItem item : channels) {
            if (!myAdapter.getChannels().contains(item)) {
                item.selected = false;
                others.add(item);
            }
        }
        otherAdapter.setChannels(others);
    }

    private void saveChanges() {
        List<ChannelItem> mine = new ArrayList<>(myAdapter.getChannels());
        List<ChannelItem> others = new ArrayList<>(otherAdapter.getChannels());
        presenter.updateSelectedChannel(mine, others);
        presenter.submitChosenCates(mine);
        Intent intent = new Intent("news.category.update");
        intent.putParcelableArrayListExtra("channels", new ArrayList<>(mine));
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            changed = false;
            saveChanges();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
