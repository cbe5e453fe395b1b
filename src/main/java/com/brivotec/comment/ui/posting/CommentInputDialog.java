/*
 * Shows a bottom-anchored box where the user types a comment or a reply and sends it to a
 * CommentSubmitPresenter. A text watcher, added on attach and removed on detach or dismiss, keeps
 * the post button's selected state in step with the input. Pressing post builds a draft from the
 * trimmed text and the current reply target and submits it with the edit box's paste state. show
 * focuses the edit box and raises the keyboard after a short delay, and dismiss drops that pending
 * call.
 */
package com.brivotec.comment.ui.posting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.ui.list.CommentSubmitPresenter;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.widgets.InterceptRelativeLayout;
import com.belvalin.widgets.text.PasteEditText;

import java.lang.ref.WeakReference;

public class CommentInputDialog extends Dialog {
  public InputMethodManager inputMethodManager;
  private InputTextWatcher textWatcher = null;
  private TextView postButton;
  private Context context;
  private CommentSubmitPresenter postListener;
  private TextView replyView;
  private int screenHeight;
  private View contentView;

  public InterceptRelativeLayout postCommentLayout;
  public PasteEditText commentEditText;
  public TextView usernameView;
  public ImageView avatarView;
  private Comment replyTarget;
  private final CommentDraft commentService;
  private Handler handler = new Handler();

  public CommentInputDialog(Context context, CommentDraft commentService) {
    super(context, R.style.comment_input_dialog_style);
    this.context = context;
    this.commentService = commentService;

    contentView = getLayoutInflater().inflate(R.layout.activity_detail_post_comment_layout, null);
    setContentView(contentView);

    initViews();
  }

  private void initViews() {
    postCommentLayout = (InterceptRelativeLayout) findViewById(R.id.post_comment_layout);
    commentEditText = (PasteEditText) findViewById(R.id.comment_edittext);
    inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    postCommentLayout.setHostActivity((Activity) context);
    usernameView = (TextView) findViewById(R.id.comment_username_tv);
    avatarView = (ImageView) findViewById(R.id.comment_user_imageview);
    replyView = (TextView) findViewById(R.id.reply_tv);
    replyView.setVisibility(View.GONE);
    postButton = (TextView) findViewById(R.id.post_comment_btn);
    textWatcher = new InputTextWatcher(this);
    screenHeight = ScreenUtils.getScreenHeight(context);

    // Treats more than 100 pixels between the screen height and the visible frame's bottom as an
    // open keyboard and moves the window above it. Example: screen 1920, visible bottom 1200 gives
    // 720, so with a measured content height of 200 the window's y becomes 1200 - 200 - 15 = 985.
    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          Rect r = new Rect();
          contentView.getWindowVisibleDisplayFrame(r);
          int keyboardHeight = screenHeight - r.bottom;
          WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
          if (keyboardHeight > 100) {
            layoutParams.y = r.bottom - contentView.getMeasuredHeight() - 15;
            getWindow().setAttributes(layoutParams);
          }
        }
      });
    postButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        postComment();
      }
    });
  }

  /**
   * Selected means at least two characters after trimming: "ab" selects the button, " a " does
   * not.
   */
  private void updatePostButtonState() {
    postButton.setSelected(CommentInputDialog.this.commentEditText.getText().toString().trim().length() >= 2);
  }

  /**
   * Sends whatever the trimmed text is, regardless of the button's selected state; nothing is sent
   * while no listener is set. The shared draft is given a new parent comment and the reply target
   * on each post.
   */
  private void postComment() {
    String inputText = getInputText();
    if (this.postListener != null) {
      CommentDraft commentDraft = commentService
        .setParent(new Comment(inputText))
        .setReply(replyTarget);
      this.postListener.submit(commentDraft, commentEditText.getPasteState());
    }
  }

  private String getInputText() {
    return this.commentEditText.getText().toString().trim();
  }

  private void addTextWatcher() {
    if (this.commentEditText != null && textWatcher != null) {
      this.commentEditText.addTextChangedListener(textWatcher);
      refreshPostButton();
    }
  }

  /**
   * Unlike updatePostButtonState, leaves the button's state alone when the trimmed text is empty.
   */
  private void refreshPostButton() {
    String content = getInputText();
    if (postButton != null && !TextUtils.isEmpty(content)) {
      postButton.setSelected(content.length() >= 2);
    }
  }

  private void removeTextWatcher() {
    if (this.commentEditText != null && textWatcher != null) {
      this.commentEditText.removeTextChangedListener(textWatcher);
    }
  }

  public void showKeyboard() {
    inputMethodManager.showSoftInput(commentEditText,
      InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * The reply label is shown only for a target with a non-empty author id; otherwise only its text
   * is cleared and its visibility is left as it was.
   */
  public void setReplyTarget(Comment replyTarget) {
    this.replyTarget = replyTarget;
    String authorId = "";

    if (this.replyTarget != null) {
      authorId = this.replyTarget.getAuthorId();
    }

    if (replyTarget != null && !TextUtils.isEmpty(authorId)) {
      replyView.setVisibility(View.VISIBLE);
      replyView.setText(getContext().getResources().getString(R.string.reply) + " @" + authorId + " : ");
    } else {
      replyView.setText("");
    }
  }

  public void setPostListener(CommentSubmitPresenter postListener) {
    this.postListener = postListener;
  }

  public void bindUser(String username, String avatarUrl) {
    usernameView.setText(username);
    avatarView.setImageResource(R.drawable.user_portraits);
    if (CommentSDK.getInstance().getConfig() != null) {
      CommentSDK.getInstance().getConfig().loadAvatar(avatarUrl, R.drawable.user_portraits,
        avatarView);
    }
  }

  public void clearInput() {
    commentEditText.setText("");
    replyTarget = null;
  }

  /**
   * Pending focus and keyboard runnables from show are dropped so none fires after the dialog
   * closes.
   */
  @Override public void dismiss() {
    removeTextWatcher();
    handler.removeCallbacksAndMessages(null);
    super.dismiss();
  }

  /**
   * Pins the window full width at the bottom; assigning flags replaces any existing window flags
   * with just the dim-behind flag.
   */
  @Override public void onAttachedToWindow() {
    Window window = getWindow();
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    WindowManager.LayoutParams windowAttrs = window.getAttributes();
    windowAttrs.gravity = Gravity.BOTTOM;
    windowAttrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(windowAttrs);
    super.onAttachedToWindow();

    addTextWatcher();
    if (this.commentEditText != null) {
      this.commentEditText.onHostAttached();
    }
  }

  @Override public void onDetachedFromWindow() {
    removeTextWatcher();
    super.onDetachedFromWindow();
  }

  /**
   * Focus is requested 100 ms later, and the keyboard only shown if focus was granted; the button
   * state is refreshed first so it matches any text left from before.
   */
  @Override public void show() {
    postCommentLayout.setVisibility(View.VISIBLE);
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        if (commentEditText.requestFocus()) {
          showKeyboard();
        }
      }
    }, 100);
    updatePostButtonState();
    super.show();
  }


  /**
   * Holds the dialog only weakly, so the watcher attached to the edit box does not by itself keep
   * a dismissed dialog alive.
   */
  static class InputTextWatcher implements TextWatcher {

    private WeakReference<CommentInputDialog> dialogRef;

    public InputTextWatcher(CommentInputDialog commentInputDialog){
      dialogRef = new WeakReference<CommentInputDialog>(commentInputDialog);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (dialogRef != null && dialogRef.get() != null){
        dialogRef.get().updatePostButtonState();
      }
    }

    @Override public void afterTextChanged(Editable s) {

    }
  }
}
