/*
 * Hosts a web page in a BrowserFragment and finishes at once when no URL can be found. The URL
 * comes from the "url" extra or, failing that, from the intent data. The static start overloads
 * build the launch intent, and initViews adds the fragment, sends its page titles to the toolbar
 * and may hide the action bar. Back presses and the settings menu item go to the fragment. When
 * this is the only activity left on the stack, destroying it launches MainActivity.
 */
package com.belvalin.mvp.ui.viewsource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.R;
import com.belvalin.support.ActivityStack;

/**
 * 展示浏览器内容
 */

public class BrowserActivity extends BaseActionBarActivity {
  private BrowserFragment fragment;
  private TextView titleView;

  /**
   * The "url" extra takes priority; the intent data is read only when that extra is missing or
   * empty, which covers launches by a VIEW intent that carries a link.
   */
  private static String getUrl(Intent intent) {
    String url = "";
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      url = bundle.getString("url");
    }

    if (TextUtils.isEmpty(url) && intent.getData() != null) {
      if (intent.getData() != null && !TextUtils.isEmpty(intent.getData().toString())) {
        url = intent.getData().toString();
      }
    }
    return url;
  }

  public static void start(Context context, String url) {
    start(context, url, false, "");
  }

  public static void start(Context context, String url, boolean hideBar) {
    start(context, url, hideBar, "");
  }

  /**
   * A null context or empty url is only logged and nothing is launched. A non-Activity context
   * needs FLAG_ACTIVITY_NEW_TASK to start an activity. The "url", "activity_id" and "hide_bar"
   * keys are the ones BrowserFragment and initActionBar read back.
   */
  public static void start(Context context, String url, boolean hideBar, String activityId) {
    if (context == null || TextUtils.isEmpty(url)) {
      Log.e("", "### BrowserActivity.start wrong params ,context = " + context + ", url : " + url);
      return;
    }

    Intent intent = new Intent(context, BrowserActivity.class);

    intent.putExtra("url", url);
    intent.putExtra("activity_id", activityId);
    intent.putExtra("hide_bar", hideBar);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    intent.putExtra("ignore_status",true);
    context.startActivity(intent);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void initViews() {
    super.initViews();

    String url = getUrl(getIntent());
    if (TextUtils.isEmpty(url)) {
      finish();
      return;
    }

    // Any URL containing "activity." hides the action bar, even when hide_bar was false.
    if (url.contains("activity.") && actionBarLayout != null) {
      actionBarLayout.setVisibility(View.GONE);
    }

    titleView = (TextView) findViewById(R.id.toolbar_title);
    // The fragment receives the whole extras bundle and reads url and activity_id from its
    // arguments.
    fragment =
      BrowserFragment.newInstance(getIntent().getExtras());
    fragment.setTitleListener(new BrowserFragment.TitleListener() {
      @Override
      public void onTitleChanged(String title) {
        titleView.setText(title);
      }
    });
    // commitAllowingStateLoss does not throw if the activity state has already been saved; in that
    // case the transaction can be lost on restore.
    fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
  }

  @Override
  protected void initActionBar() {
    super.initActionBar();
    if (getIntent().getBooleanExtra("hide_bar", false) && actionBarLayout != null) {
      actionBarLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_browser;
  }

  @Override
  public void onBackPressed() {
    // Once the fragment exists, back never reaches super; the fragment chooses between web history
    // and finishing the activity.
    if (fragment != null) {
      fragment.handleBack();
      return;
    }
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.detail_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // If this is the only activity on the stack, MainActivity is started so that closing the page
    // leads into the app rather than out of it.
    if (ActivityStack.hasSingleActivity()) {
      this.startActivity(new Intent(this, MainActivity.class));
    }

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.action_setting) {
      fragment.showActionMenu();
    }
    // Every selection is consumed here and never passed to super.
    return true;
  }
}
