/*
 * Supports the report screen. buildReasons turns the preset reason strings into unselected Option
 * entries in a fixed order, and report sends the report through ReportPresenter.doReport. Only
 * when the callback data is true does it show the success toast, record is_report on the item for
 * statistics, and post a NewsUpdateEvent of type 1 that carries the record's readPosition on the
 * default EventBus.
 */
package com.belvalin.mvp.ui.report;

import com.brivotec.utils.ToastUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.Option;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback.BooleanCallback;
import com.belvalin.bus.events.NewsUpdateEvent;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.net.ApiResult;
import com.belvalin.resources.R;
import com.belvalin.statistics.event.EventFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

class NewsReportPresenter extends BasePresenter<NewsReportView> {

	private ReportPresenter reportPresenter = new ReportPresenter();

	private void postReportEvent(NewsItem item, NewsReadRecord readRecord) {
		NewsUpdateEvent event = new NewsUpdateEvent(item);
		// The record has to be non-null here because its readPosition is read directly.
		event.position = readRecord.readPosition;
		// marks the update as a report
		event.type = 1;
		EventBus.getDefault().post(event);
	}

	/**
	 * Options keep the order of this array, and their enabled flag is left at its default; the
	 * activity sets it when one is chosen.
	 */
	List<Option> buildReasons() {
		String[] reasons = new String[]{
				getString(R.string.fake_news),
				getString(R.string.sexual_content),
				getString(R.string.violent_content),
				getString(R.string.spam),
				getString(R.string.outdated),
				getString(R.string.repeated),
				getString(R.string.formatting_errors),
				getString(R.string.too_many_types)
		};
		List<Option> options = new ArrayList<>();
		for (String reason : reasons) {
			Option option = new Option();
			option.name = reason;
			options.add(option);
		}
		return options;
	}

	void report(final NewsItem item, final NewsReadRecord record, String reason, String feedback) {
		reportPresenter
				.doReport(record, reason, feedback, new BooleanCallback() {
					@Override
					public void onResult(ApiResult result, Boolean data) {
						// A false result produces no toast, no statistic and no event.
						if (data) {
							ToastUtils.show(getContext(), R.string.report_success);
							EventFactory.putBoolean(item, "is_report", true);
							postReportEvent(item, record);
						}
					}
				});
	}
}
