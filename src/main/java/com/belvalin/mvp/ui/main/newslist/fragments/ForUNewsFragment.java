/*
 * Keeps MainActivity's auto-play flag in step with this fragment and turns a pending flag into a
 * one-time offline news load. The flag is copied into pendingAutoPlay before onResume and before
 * each visibility change. The next showLoadingMore call clears it and queues the offline load. An
 * AutoPlayEvent reloads the list with no delay.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.text.TextUtils;

import com.belvalin.autoplay.AutoPlayEvent;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;

public class ForUNewsFragment extends AutoPlayNewsListFragment {

	// takes over the auto-play flag kept by MainActivity
	private void syncPendingAutoPlay() {
		if (getActivity() != null) {
			pendingAutoPlay = ((MainActivity)getActivity()).isFlagged;
		}
		
	}

	private void loadPendingOfflineNews() {
		// Both flags are cleared so that a later sync or showLoadingMore does not queue the
		// offline load a second time.
		pendingAutoPlay = false;
		((MainActivity)getActivity()).isFlagged = false;
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadOfflineNews();
			}
		}, 10);
	}

	public void markOfflineReadable() {
		for (NewsItem item : adapter.getItems()) {
			// Only non-video items that have detail text get tabVideo set. Video items and items
			// with empty or null text keep their value.
			if (!item.isVideo() && !TextUtils.isEmpty(item.getDetailText())) {
				item.tabVideo = true;
			}
		}
		adapter.notifyChanged();
	}
	
	@Override
	public void showLoadingMore() {
        super.showLoadingMore();
        if (pendingAutoPlay) {
            loadPendingOfflineNews();
        }
    }
	
	public void onEventMainThread(AutoPlayEvent event) {
		refreshData(0);
	}
	
	@Override
	public void onResume() {
		syncPendingAutoPlay();
		super.onResume();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		syncPendingAutoPlay();
		super.setUserVisibleHint(isVisibleToUser);
	}
}
