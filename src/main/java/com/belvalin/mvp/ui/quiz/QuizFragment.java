/*
 * Web fragment that loads the quiz page and links it to native code through a QuizBridge built
 * with the SocialPresenter given to newInstance. setupUrl takes the configured URL, or a test URL
 * when one is set, appends query parameters and loads it. An empty URL finishes the activity.
 * Responses that look like a 404 set hasError and trigger a reload. handleBack, called by the
 * activity, lets the page go back, or dismisses the error view once and finishes on the next
 * press.
 */
package com.belvalin.mvp.ui.quiz;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivotec.bridge.BridgeWrapper;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.belvalin.dialog.TestUrlHelper;
import com.belvalin.host.LanguageManager;
import com.belvalin.jsbridge.QuizBridge;
import com.belvalin.mvp.ui.BridgeWebFragment;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.account.UserManager2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QuizFragment extends BridgeWebFragment {

	private SocialPresenter presenter;
	/**
	 * Counts back presses made while the error view is showing; onPageFinished resets it to 0 when
	 * loaded is false.
	 */
	private int backCount = 0;

	public static QuizFragment newInstance(SocialPresenter presenter) {
		QuizFragment fragment = new QuizFragment();
		fragment.presenter = presenter;
		return fragment;
	}

	/**
	 * Set by onLoadResponse for a 404 response and cleared once reloadIfError has reloaded.
	 */
	boolean hasError = false;

	/**
	 * Returns "" when the stream is null, reports nothing available, throws while reading, or
	 * yields a null or empty first line.
	 */
	private String readFirstLine(InputStream inputStream) {
		String result = "";
		try {
			if (inputStream != null) {
				if (inputStream.available() > 0) {
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					result = br.readLine();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(result)) {
			return "";
		} else {
			return result;
		}

	}

	@Override
	protected int getProgressLayoutId() {
		return 0;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		contentView = new FrameLayout(container.getContext());
		contentView.setLayoutParams(contentLayoutParams);
		return contentView;
	}

	@Override
	protected void onLoadResponse(WebResourceResponse response) {
		super.onLoadResponse(response);
		if (response != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// From API 21 the status code is read directly; older versions lack getStatusCode,
				// so the first body line is searched for the text "404" instead.
				hasError = response.getStatusCode() == 404;
			} else {
				String content = readFirstLine(response.getData());
				hasError = content.contains("404");
			}
			if (hasError) {
				reloadIfError();
			}
		}
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (bridge != null) {
			// Ends the loading state that createBridge started with startLoading.
			bridge.stopLoading(null, null);
		}

		if (!loaded) {
			backCount = 0;
		}
	}

	@Override
	protected void setupUrl() {
		// The plain FrameLayout from createContentView becomes the web container before the base
		// setup runs.
		webContainer = contentView;
		super.setupUrl();
		url = QuizConfig.getInstance().getUrl();
		if (!TextUtils.isEmpty(TestUrlHelper.getTestUrl(getActivity()))) {
			url = TestUrlHelper.getTestUrl(getActivity());
			ToastUtils.show(getActivity(), "test url : " + url);
		}

		if (TextUtils.isEmpty(url)) {
			Log.e("", "### QuizFragment null url : " + url);
			getActivity().finish();
			return;
		}

		if (!url.contains("?")) {
			url += "?";
		}
		if (!url.endsWith("&")) {
			url += "&";
		}
		url += "lang=" + LanguageManager.getInstance().getLanguage(getActivity());
		url += "&user_type=" + UserManager2.getInstance().getUserType();
		url += "&vcode=" + ScreenUtils.getVersionCode(getActivity());
		// The seconds timestamp changes every second, so repeated loads get a distinct URL.
		url += "&_=" + System.currentTimeMillis() / 1000;

		Log.e("", "### quiz url : " + url);
		loadUrl(url);
	}

	@Override
	protected BridgeWrapper createBridge() {
		bridge = new QuizBridge("quiz_bridge", webView, presenter);
		bridge.attach(getActivity());
		if (bridge != null) {
			bridge.startLoading(null, null);
		}
		return new BridgeWrapper(bridge);
	}

	@Override
	protected void reloadIfError() {
		// Reloads when the bridge exists but isn't ready, or when a 404 was flagged, then clears
		// the flag so each flagged response leads to one reload.
		if ((bridge != null && !bridge.isReady()) || hasError) {
			super.reloadIfError();
			hasError = false;
		}

	}

	@Override
	public void handleBack() {
		// With no QuizBridge, BACK does nothing. When the bridge isn't ready, BACK finishes the
		// activity. With the error view visible and backCount 0, the first press only hides the
		// view and sets backCount to 1. A later press while the view shows finishes, unless
		// onPageFinished has reset the count.
		if (bridge == null || !(bridge instanceof QuizBridge)) {
			return;
		}

		QuizBridge quizBridge = (QuizBridge) bridge;
		if (!quizBridge.isReady()) {
			getActivity().finish();
			return;
		}

		if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
			if (backCount >= 1) {
				getActivity().finish();
			} else {
				hideErrorView();
			}
			backCount++;
		} else {
			quizBridge.goBack();
		}
	}

	/**
	 * Lets the page's login callback fire through the bridge.
	 */
	public void notifyLoginSuccess() {
		if (bridge != null && bridge instanceof QuizBridge) {
			((QuizBridge) bridge).fireLoginCallback();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lifecycle events reach the bridge only when it is a QuizBridge.
		if (bridge != null && bridge instanceof QuizBridge) {
			bridge.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (bridge != null && bridge instanceof QuizBridge) {
			bridge.onStop();
		}
	}

}
