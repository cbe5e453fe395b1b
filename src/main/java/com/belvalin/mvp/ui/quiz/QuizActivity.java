/*
 * Hosts the web quiz screen by adding a QuizFragment, built with the inherited socialPresenter,
 * into the fragment container, keeping the screen on and handling any push that launched it. Back
 * presses, both as key events and through onBackPressed, go to the fragment's handleBack instead
 * of the default handling, so the fragment decides whether the page goes back or the activity
 * closes. Login results from the base class are passed on to the fragment so the page's login
 * callback fires.
 */
package com.belvalin.mvp.ui.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brivotec.utils.statusbar.StatusBarUtils;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.push.common.NotificationHelper;
import com.belvalin.push.common.PushHandler;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.resources.R;
import com.belvalin.support.ActivityStack;

public class QuizActivity extends BaseLoginActivity {

	private QuizFragment quizFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.quiz_activity;
	}

	@Override
	protected void fixOrientation() {
		super.fixOrientation();
		// Android only accepts requestWindowFeature before the content view is added, so this hook
		// has to run ahead of that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void initExtras() {
		quizFragment = QuizFragment.newInstance(socialPresenter);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, quizFragment).commit();
	}

	@Override
	protected void initViews() {
		super.initViews();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handlePushIntent();
	}

	@Override
	public void finish() {
		// When this is the only activity on the stack, MainActivity is started before finishing,
		// so closing the quiz returns to the main screen instead of leaving the app.
		if (ActivityStack.hasSingleActivity()) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true whenever the fragment exists, so the default BACK handling never runs and
		// never finishes the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK && quizFragment != null) {
			quizFragment.handleBack();
			Log.e("", "### QuizActivity onKeyDown back");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// There is no super call, so the activity is finished only when handleBack decides to
		// finish it.
		if (quizFragment != null) {
			quizFragment.handleBack();
			Log.e("", "### QuizActivity onBackPressed");
		}
	}

	@Override
	protected void setStatusBarColor() {
		// This opaque gray is kept when parseColor throws on a malformed config value, and finally
		// applies whichever color ends up set.
		int color = 0xFFCCCCCC;
		try {
			color = Color.parseColor(QuizConfig.getInstance().getStbColor());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StatusBarUtils.setStatusBarColor(this, color);
		}
	}

	@Override
	public void onLogin(User user) {
		super.onLogin(user);
		if (quizFragment != null) {
			quizFragment.notifyLoginSuccess();
		}
	}

	@Override
	public void onLoginCancel() {
		super.onLoginCancel();

		if (quizFragment != null) {
			quizFragment.notifyLoginSuccess();
		}
	}

	private void handlePushIntent() {
		// Only intents with a non-empty "push_id" extra count as push launches; the notification
		// under "notify_id" (0 when absent) is cancelled and the cached push is removed.
		String pushId = getIntent().getStringExtra("push_id");
		if (!TextUtils.isEmpty(pushId)) {
			PushHandler.handlePush(this, pushId, "activity");
			NotificationHelper.cancel(getIntent().getIntExtra("notify_id", 0));
			PushDispatcher.getInstance().removeCached(pushId);
		}
	}
}
