/*
 * Shows a news source page in a WebView. The URL comes from the "url" extra, or else the intent
 * data, and the screen closes if neither is given. Each load schedules a 30-second timeout task
 * and can fall back to a retry view. A menu item toggles a bottom popup that can open the page in
 * a browser, copy its link or cancel. Back steps through the WebView history before leaving.
 */
package com.belvalin.mvp.ui.viewsource;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.belvalin.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.brivotec.utils.ToastUtils;

import java.util.Timer;

public class NewsSourceActivity extends BaseActionBarActivity {

    WebView webView;

    String url;

    ProgressBar progressBar;

    View retryView;

    private PopupWindow popupWindow;
    /**
     * One timer per activity, cancelled in onDestroy; scheduling on it after that throws, which
     * loadUrl catches.
     */
    Timer timeoutTimer = new Timer();

    @Override
    protected int getLayoutId() {
        return R.layout.ae;
    }

    @Override
    protected void initViews() {
        super.initViews();

        progressBar = this.findViewByIdAndCast(R.id.fq);
        retryView = this.findViewByIdAndCast(R.id.fs);

        retryView.setOnClickListener(new RetryClickListener(this));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        super.initData();

        Intent intent = this.getIntent();
        // Starts empty so the data fallback below runs when there are no extras.
        url = "";
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            url = b.getString("url");
        }

        if (TextUtils.isEmpty(url)) {
            if (intent.getData() != null && intent.getData() != null
                    && !TextUtils.isEmpty(intent.getData().toString())) {
                url = intent.getData().toString();
            } else {
                // Returns right away, so the WebView is never configured or loaded.
                this.finish();
                return;
            }
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        webView = this.findViewByIdAndCast(R.id.fr);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both clients receive this activity.
        webView.setWebViewClient(new SourceWebViewClient(this));
        webView.setWebChromeClient(new SourceWebChromeClient(this));

        this.loadUrl();

    }

    /**
     * 开始加载
     */
    final void loadUrl() {
        // Each call, retries included, schedules another timeout task; tasks scheduled earlier are
        // not cancelled.
        webView.loadUrl(url);
        try {
            timeoutTimer.schedule(new LoadTimeoutTask(this), 30 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void scheduleRetry() {
        // View.post queues the runnable on the main thread, whichever thread calls this.
        retryView.post(new ShowRetryRunnable(this));
    }

    /**
     * 显示loading
     */
    final void showLoading() {
        // The retry view is hidden as well, so only the progress bar shows.
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    final void openInBrowser() {
        // Does nothing when the URL is empty. The popup is dismissed only after the browser intent
        // has been started.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            startActivity(intent);
            this.dismissPopup();
        }
    }

    final void copyLink() {
        if (!TextUtils.isEmpty(url)) {
            ClipboardManager clipboard = (ClipboardManager) this
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts the URL on the clipboard as plain text with no label, then shows a confirmation
            // toast.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
            ToastUtils.show(this, R.string.bk);

            this.dismissPopup();
        }
    }

    /**
     * Does nothing when no popup exists or when it is already hidden.
     */
    final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void togglePopup() {
        // A new popup is inflated and wired when none exists or when the current one is showing.
        // Otherwise the existing hidden popup is shown again at the bottom. For example, the first
        // tap builds it, and a tap after dismissal reuses it.
        if (popupWindow == null || popupWindow.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View pop = inflater.inflate(
                    R.layout.fo, null);

            pop.findViewById(R.id.r_).setOnClickListener(
                    new OpenInBrowserClickListener(this));

            pop.findViewById(R.id.ra).setOnClickListener(
                    new CopyLinkClickListener(this));

            pop.findViewById(R.id.rb).setOnClickListener(
                    new CancelClickListener(this));

            this.showPopup(pop);
        } else {
            this.showPopupAtBottom();
        }
    }

    private void showPopup(View pop) {
        // A focusable popup that spans the full width; with a transparent background set, outside
        // touches can dismiss it.
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.e1);

        this.showPopupAtBottom();

        // The dismiss listener is attached after the popup is already showing.
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    private void showPopupAtBottom() {
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity window to half alpha while the popup is up.
        this.setWindowAlpha(0.5f);
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = alpha;
        // FLAG_DIM_BEHIND is added on every call and is not cleared in this method.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(params);
    }


    @Override
    protected void onDestroy() {
        // Drops any pending timeout tasks so none of them runs after destroy.
        timeoutTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes back in the page history first, and leaves the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.a, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only item ri is handled. True is returned for every item, so the base class never
        // handles any menu selection.
        switch (item.getItemId()) {
            case R.id.ri:
                togglePopup();
                break;
        }

        return true;
    }

}
