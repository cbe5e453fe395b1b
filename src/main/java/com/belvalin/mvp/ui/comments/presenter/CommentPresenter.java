/*
 * Drives the comment UI for a news item: one reusable CommentDialog for writing posts and replies,
 * a PopupWindow of actions on a single comment, and a login dialog. Fetching, paging, posting and
 * liking are passed on to a CommentNetPresenter. attach must run before anything else, because it
 * supplies the context and wires the network presenter; detach drops the context, pending handler
 * callbacks and the dialog listener. showCommentDialog records replyComment and pendingText,
 * ensureCommentDialog pushes them into the dialog, and resetCommentState clears them again.
 */
package com.belvalin.mvp.ui.comments.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.R;
import com.belvalin.account.UserManager2;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentListResult;
import com.belvalin.config.AppSettings;
import com.belvalin.facebook.User;
import com.belvalin.listener.CommentPostListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.stats.NewsStatsHelper;
import com.belvalin.utils.AppSession;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.widget.dialog.CommentDialog;
import com.belvalin.widget.dialog.CommentDialogListener;
import com.belvalin.widget.dialog.LoginDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentPresenter extends BasePresenter<CommentView> {

  /**
   * Does all network work for this presenter; it is attached and detached together with it, and
   * each attach gives it a new ProfileClickListener.
   */
  CommentNetPresenter netPresenter = new CommentNetPresenter();
  CommentDialog commentDialog;
  /**
   * Bound to the main looper so delayed layout work runs on the UI thread; detach removes every
   * pending callback so none runs after the context is cleared.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  CommentDialogListener dialogListener;
  PopupWindow commentPopup;
  CommentPostListener postCommentListener;
  CommentLoginListener loginListener;
  LoginDialog loginDialog;

  /**
   * Set to true only by showDialogIfHidden when it opens the dialog, and set back to false by
   * resetCommentState.
   */
  public boolean isCommentDialogShow = false;
  String pendingText;
  private Comment replyComment;
  NewsActionPresenter newsActionPresenter;

  /**
   * Both listeners are built once, hold this presenter, and are reused for every login dialog and
   * every post.
   */
  public CommentPresenter () {
    loginListener =  new CommentLoginListener(this);
    postCommentListener = new PostCommentListenerImpl(this);
  }

  @Override
  public void attach(Context context, CommentView view) {
    super.attach(context, view);
    netPresenter.attach(context, view);
    netPresenter.setProfileListener(new ProfileClickListener(this));
  }

  @Override
  public void detach() {
    // Callbacks are removed before the context is nulled so that a queued ShowLayoutRunnable
    // cannot reach the dialog afterwards.
    handler.removeCallbacksAndMessages(null);
    super.detach();
    netPresenter.detach();
    this.context = null;
    dialogListener = null;
    // The dialog survives detach with only its listener cleared; releaseHostActivity is what drops
    // the dialog itself.
    if (commentDialog != null) {
      commentDialog.setListener(null);
    }
  }

  private PopupWindow createPopupWindow(View contentView, int width) {
    // Focusable and outside-touchable with a transparent background drawable, so a tap outside the
    // popup dismisses it.
    PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return popupWindow;
  }

  public void dismissCommentPopup() {
    if (commentPopup != null && commentPopup.isShowing()) {
      commentPopup.dismiss();
    }
  }

  /**
   * Shows the action popup for a comment: above it when there is room, below it otherwise,
   * and centered on screen when neither fits.
   */
  public void clickCommentText(View parentView, Comment comment, NewsItem newsItem) {
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View contentView = layoutInflater.inflate(R.layout.b6, null);
    View root = contentView.findViewById(R.id.id);

    int screenHeight = ScreenUtils.getScreenHeight(context);

    // The comment row stays highlighted while its popup is open; clearBackground sets such a view
    // back to transparent.
    parentView.setBackgroundColor(context.getResources().getColor(R.color.b2));
    int popupHeight = ScreenUtils.dpToPx(context, 40);
    int dimensionPixelSize = (int) context.getResources().getDimension(R.dimen.ah);

    commentPopup = createPopupWindow(contentView, dimensionPixelSize);

    TextView tvText = (TextView) contentView.findViewById(R.id.ie);
    TextView tvShare = (TextView) contentView.findViewById(R.id.ig);
    tvText.setOnClickListener(new ReplyClickListener(this, comment, parentView));
    tvShare.setOnClickListener(new CommentActionListener(this, newsItem, comment));
    commentPopup.setOnDismissListener(new PopupDismissListener(this, parentView));

    int[] location = new int[2];
    parentView.getLocationOnScreen(location);
    // Above is chosen only when the row's top is below the default padding and at least 100 dp
    // from the screen top. The y offset of -(row height + 40 dp) puts the popup's bottom on the
    // row's top, and the x offset centres it: a 600 px row with a 300 px popup gives 600/2 - 300/2
    // = 150.
    if (location[1] > 0 && Math.abs(location[1]) > ScreenUtils.dpToPx(context, ScreenUtils.getDefaultPadding()) && location[1] >= ScreenUtils.dpToPx(context, 100)) {
      root.setBackgroundResource(R.drawable.d);
      commentPopup.showAsDropDown(parentView, parentView.getMeasuredWidth() / 2 - dimensionPixelSize / 2, -(parentView.getMeasuredHeight() + popupHeight));
    } else if (screenHeight - Math.abs(location[1] + parentView.getHeight()) >= ScreenUtils.dpToPx(context, 50) + popupHeight) {
      root.setBackgroundResource(R.drawable.c);
      commentPopup.showAsDropDown(parentView, parentView.getMeasuredWidth() / 2 - dimensionPixelSize / 2, 0);
    } else {
      // When neither side fits, the popup is centred in the window.
      root.setBackgroundResource(R.drawable.d);
      commentPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }
  }

  private void clearBackground(View parent) {
    if (parent != null) {
      parent.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Does nothing without a context. The single dialog is reused, but the news item, replyComment,
   * listener and a new dismiss listener are set again on each call, so replyComment must already
   * be set when this runs.
   */
  private void ensureCommentDialog(NewsItem newsItem) {
    if (context == null) {
      return;
    }
    if (commentDialog == null) {
      commentDialog = new CommentDialog(context);
    }
    commentDialog.setNewsItem(newsItem);
    commentDialog.setComment(replyComment);
    commentDialog.setListener(dialogListener);
    commentDialog.setPresenter(this);
    commentDialog.setOnDismissListener(new DialogDismissListener(this));
  }

  public void setCommentDialogListener(CommentDialogListener listener) {
    this.dialogListener = listener;
  }

  public void setupCommentUser(String nickname, String headImageUrl) {
    if (commentDialog != null) {
      commentDialog.setUserInfo(nickname, headImageUrl);
    }
  }

  public void showPostCommentLayout() {
    if (commentDialog != null) {
      showDialogIfHidden();
      commentDialog.postLayout.setVisibility(View.VISIBLE);
      // The post layout is made visible at once, and ShowLayoutRunnable runs 100 ms later on the
      // main thread.
      handler.postDelayed(new ShowLayoutRunnable(this), 100);
    }
  }

  private void showDialogIfHidden() {
    if (commentDialog != null) {
      if (!commentDialog.isShowing()) {
        isCommentDialogShow = true;
        commentDialog.show();
      }
    }
  }

  private void setDialogHint(String hint) {
    if (commentDialog != null) {
      commentDialog.setInputText(hint);
    }
  }

  public void createLoginDialog() {
    if (loginDialog == null) {
      loginDialog = new LoginDialog(context, getCommentLoginListener());
    }
    loginDialog.show();
  }

  public void setCommentEditText(String replyedName) {
    if (commentDialog != null) {
      String message = "@" + replyedName + " : ";
      commentDialog.setInputText(message);
      commentDialog.setReplyTarget(replyComment, replyedName);
    }
  }

  /**
   * Returns without changes when no user name is stored; otherwise the name and the stored avatar,
   * loaded through ImageLoader, go into the dialog's header.
   */
  final void refreshUserInfo() {
    String userName = AppSettings.getInstance().getUserName();
    if (TextUtils.isEmpty(AppSettings.getInstance().getUserName())) {
      return;
    }
    if (commentDialog != null) {
      commentDialog.userNameView.setText(userName);
      ImageLoader.getInstance().displayImage(AppSettings.getInstance().getAvatarUrl(), commentDialog.avatarView);
    }
  }

  public void dismissDialog() {
    if (commentDialog != null && commentDialog.isShowing()) {
      commentDialog.dismiss();
    }
  }

  public boolean isCommentLayoutShowing() {
    return commentDialog != null && commentDialog.postLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * Does nothing unless the post layout is visible; otherwise it hides that layout and the
   * keyboard, then dismisses the dialog.
   */
  public void hideCommentDialog() {
    if (commentDialog != null && commentDialog.isPostLayoutVisible()) {
      if (commentDialog.isPostLayoutVisible()) {
        commentDialog.postLayout.setVisibility(View.GONE);
      }
      commentDialog.hideKeyboard();
      dismissDialog();
    }
  }

  /**
   * Releases the post layout and drops the dialog, so the next ensureCommentDialog builds a new
   * one on the current context.
   */
  public void releaseHostActivity() {
    if (commentDialog != null) {
      commentDialog.postLayout.release();
    }
    commentDialog = null;
  }

  /**
   * Posts a top-level comment with no reply target, then records a comment statistic with the
   * session id on every call.
   */
  public void postComment(NewsItem newsItem, String content) {
    postComment(newsItem, null, content);
    NewsStatsHelper.recordComment(context, AppSession.getInstance().getSessionId(context));
  }

  public void fetchCommentsFromServer(NewsItem newsItem) {

    // Offline, the view gets CommentListResult.EMPTY instead of a request being made.
    if (!hasNetwork()) {
      // With no view attached, the offline case does nothing.
      if (mvpView != null) {
        mvpView.onFetchedComments(CommentListResult.EMPTY);
      }
    }
    else {
      netPresenter.fetchCommentsFromServer(newsItem);
    }
  }

  public void loadMoreComments(NewsItem newsItem, String commentId) {
    netPresenter.loadMoreComments(newsItem, commentId);
  }

  public void postComment(NewsItem newsItem, Comment comment, String content) {
    netPresenter.postComment(newsItem, comment, content, postCommentListener);
  }

  public void like(NewsItem newsItem, Comment comment) {
    netPresenter.like(newsItem, comment);
  }

  public void showCommentDialog(NewsItem newsItem) {
    showCommentDialog(newsItem, null);
  }

  public void setLoginReplyComment(Comment comment) {
    this.replyComment = comment;
    if (this.replyComment != null) {
      this.pendingText = this.replyComment.getDisplayName();
    }
    if (commentDialog != null) {
      commentDialog.setInputText("");
      if (this.replyComment != null && !TextUtils.isEmpty(pendingText)) {
        setCommentEditText(pendingText);
        commentDialog.setComment(replyComment);
      }
    }
  }

  /**
   * Any earlier dialog is reset first. A null comment leaves pendingText as it was, so a name left
   * over from before is still used as a prefix until resetCommentState runs.
   */
  public void showCommentDialog(NewsItem newsItem, Comment comment) {

    if (commentDialog != null) {
      commentDialog.reset();
    }

    this.replyComment = comment;
    if (replyComment != null) {
      pendingText = comment.getDisplayName();
    }
    ensureCommentDialog(newsItem);

    // Logged-out users get the stored name and avatar plus the login hint; logged-in users get the
    // name and avatar of the UserManager2 user.
    if (!UserManager2.getInstance().isLoggedIn()) {
      initPostCommentLayout();
    } else {
      User user = UserManager2.getInstance().getUser();
      setupCommentUser(user.name, user.avatarUrl);
      showPostCommentLayout();
      if (!TextUtils.isEmpty(pendingText)) {
        setCommentEditText(pendingText);
      }
    }
  }

  private void initPostCommentLayout() {
    setupCommentUser(AppSettings.getInstance().getUserName(), AppSettings.getInstance().getAvatarUrl());
    setDialogHint(getString(R.string.ar));
    showPostCommentLayout();
    if (!TextUtils.isEmpty(pendingText)) {
      setCommentEditText(pendingText);
    }
  }

  /**
   * Requires commentDialog to be non-null. Logged-in users get an empty hint, and others the same
   * login prompt that initPostCommentLayout sets.
   */
  final void resetCommentState() {
    replyComment = null;
    pendingText = "";
    isCommentDialogShow = false;
    if (UserManager2.getInstance().isLoggedIn()) {
      commentDialog.inputView.setHint("");
    } else {
      commentDialog.inputView.setHint(getString(R.string.ar));
    }
  }

public CommentLoginListener getCommentLoginListener() {
    return loginListener;
  }
}
