package com.belvalin.mvp.ui.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.brivotec.utils.listener.TextWatcherAdapter;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.Option;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemIntents;
import com.belvalin.mvp.ui.report.adapter.ReportAdapter;
import com.belvalin.resources.R;
import com.belvalin.support.Validators;
import com.belvalin.widgets.FixListView;

/**
 * 新闻举报页面
 */

public class NewsReportActivity extends BaseActionBarActivity implements NewsReportView {
	private ScrollView scrollView;

	private FixListView reportList;
	private ReportAdapter adapter;
	private EditText copyrightEmail;
	private EditText otherContent;
	private TextView copyrightText;
	private TextView otherText;
	private ImageView copyrightCheck;
	private ImageView otherCheck;
	private TextView copyrightError;
	private TextView sendButton;

	/**
	 * Holds the chosen label; for "other", sendReport appends ":" and the typed text.
	 */
	private String reason = "";
	private NewsItem newsItem;
	private NewsReadRecord readRecord;

	/**
	 * Attached in initExtras and detached in onDestroy.
	 */
	private NewsReportPresenter presenter = new NewsReportPresenter();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_report;
	}

	@Override
	protected void initExtras() {
		newsItem = NewsItemIntents.getNewsItem(getIntent());
		readRecord = getIntent().getParcelableExtra("news_read_record");
		presenter.attach(this, this);
		((TextView) findViewByIdAndCast(R.id.toolbar_title)).setText(R.string.reasons);
		scrollView = findViewByIdAndCast(R.id.sv_report);
		reportList = findViewByIdAndCast(R.id.lv_report_list);
		adapter = new ReportAdapter();
		reportList.setAdapter(adapter);
		adapter.addAll(presenter.buildReasons());
		adapter.setOnItemClickListener(new OnItemClickListener<Option>() {
			@Override
			public void onClick(Option item, int position) {
				selectReason(item);
			}
		});
		copyrightEmail = findViewByIdAndCast(R.id.et_copyright_mail);
		otherContent = findViewByIdAndCast(R.id.et_other_content);
		copyrightEmail.addTextChangedListener(emailWatcher);
		otherContent.setOnClickListener(scrollClickListener);
		copyrightEmail.setOnClickListener(scrollClickListener);
		copyrightText = findViewByIdAndCast(R.id.tv_copyright);
		otherText = findViewByIdAndCast(R.id.tv_other);
		copyrightCheck = findViewByIdAndCast(R.id.iv_copyright);
		otherCheck = findViewByIdAndCast(R.id.iv_other);
		copyrightError = findViewByIdAndCast(R.id.tv_copyright_error);
		sendButton = findViewByIdAndCast(R.id.btn_report_send);
		// Stays disabled until a reason is chosen.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReport();
			}
		});
		findViewById(R.id.rl_copyright).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmailInput();
			}
		});
		findViewById(R.id.rl_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOtherInput();
			}
		});
	}

	/**
	 * Posting, even with a delay of 0, puts the scroll behind the visibility change just made, so
	 * it reaches the newly shown input.
	 */
	private void scrollToBottom(long delayMills) {
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, delayMills);
	}

	@Override
	protected void onDestroy() {
		// Removes the watcher and any pending handler work, including the 300 ms close posted by
		// sendReport.
		copyrightEmail.removeTextChangedListener(emailWatcher);
		presenter.detach();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void selectReason(Option option) {
		// Tapping the option that is already selected does nothing. Any other tap clears every
		// option, selects this one and closes both custom inputs.
		if (!option.enabled) {
			clearReasonSelection();
			option.enabled = true;
			adapter.notifyDataSetChanged();
			reason = option.name;
			if (copyrightEmail.isShown()) {
				hideEmailInput();
			}
			if (otherContent.isShown()) {
				hideOtherInput();
			}
			sendButton.setEnabled(true);
		}
	}

	private void hideEmailInput() {
		setUnchecked(copyrightCheck);
		// The field is hidden before setText(null), so emailWatcher sees isShown false and leaves
		// the send button alone.
		copyrightEmail.setVisibility(View.GONE);
		copyrightEmail.setBackgroundResource(R.drawable.bg_report_input_normal);
		copyrightEmail.setText(null);
		copyrightError.setVisibility(View.GONE);
	}

	private void clearReasonSelection() {
		for (Option option : adapter.getItems()) {
			option.enabled = false;
		}
		adapter.notifyDataSetChanged();
	}

	private void hideOtherInput() {
		setUnchecked(otherCheck);
		otherContent.setVisibility(View.GONE);
	}

	private void setChecked(ImageView imageView) {
		imageView.setImageResource(R.drawable.check_or_selected);
	}

	private void setUnchecked(ImageView imageView) {
		imageView.setImageResource(R.drawable.radio_button_normal);
	}

	private void showOtherInput() {
		// Returns early when the input is already open, so its typed text and reason are kept.
		if (otherContent.isShown()) {
			return;
		}

		reason = otherText.getText().toString().trim();
		setChecked(otherCheck);
		otherContent.setVisibility(View.VISIBLE);
		// If the email input was open, the preset options were already cleared when it opened, so
		// only that input needs closing here.
		if (copyrightEmail.isShown()) {
			hideEmailInput();
		} else {
			clearReasonSelection();
		}

		// Sending is allowed even with empty text; the reason then becomes "label:".
		sendButton.setEnabled(true);
		scrollToBottom(0);
	}

	private void showEmailInput() {
		if (copyrightEmail.isShown()) {
			return;
		}

		reason = copyrightText.getText().toString().trim();
		setChecked(copyrightCheck);
		copyrightEmail.setVisibility(View.VISIBLE);
		if (otherContent.isShown()) {
			hideOtherInput();
		} else {
			clearReasonSelection();
		}

		// Stays disabled until emailWatcher sees text in the field.
		sendButton.setEnabled(false);
		scrollToBottom(0);
	}

	private void sendReport() {
		String email = "";
		if (copyrightEmail.isShown()) {
			email = copyrightEmail.getText().toString().trim();
			if (!Validators.isEmail(email)) {
				showEmailError();
				return;
			}
		}

		if (otherContent.isShown()) {
			String txt = otherContent.getText().toString().trim();
			// For example, label "Other" and text "bad title" give "Other:bad title".
			reason = reason + ":" + txt;
		}

		presenter.report(newsItem, readRecord, reason, email);
		// The screen closes after 300 ms whatever the result; any success toast comes from the
		// presenter's callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		}, 300);
	}

	private void showEmailError() {
		copyrightEmail.setBackgroundResource(R.drawable.bg_report_input_error);
		copyrightError.setVisibility(View.VISIBLE);
		ToastUtils.show(this, getString(R.string.invalid_email));
	}

	private TextWatcher emailWatcher = new TextWatcherAdapter() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (copyrightEmail.isShown()) {
				sendButton.setEnabled(!TextUtils.isEmpty(s));
			}
			if (copyrightError.isShown()) {
				copyrightError.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener scrollClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The scroll waits 300 ms after a tap on either input field.
			scrollToBottom(300);
		}
	};

	/**
	 * The news item is not put in the intent; it travels through
	 * NewsItemIntents.postNewsItemEvent.
	 */
	public static void start(Context context, NewsItem newsItem, NewsReadRecord readRecord) {
		Intent intent = new Intent(context, NewsReportActivity.class);
		intent.putExtra("news_read_record", readRecord);
		NewsItemIntents.postNewsItemEvent(newsItem);
		context.startActivity(intent);
	}

}
