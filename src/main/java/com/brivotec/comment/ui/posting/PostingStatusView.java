/*
 * Drives the posting status area of a comment row: a progress view while an audio comment posts
 * and a retry button once posting fails. The static helpers find a comment in an adapter, set or
 * remove the "post_failed_mark" extra on it and update the row on screen if its holder is an
 * AudioPostHolder. updateStatus reads that same mark when a row binds, so a row bound later still
 * shows the failure. The retry button shows progress again and passes the comment back to
 * displayListener.onCommentBind.
 */
package com.brivotec.comment.ui.posting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brivotec.comment.Comment;
import com.brivotec.comment.R;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.utils.adapter.BaseRecyclerAdapter;

public class PostingStatusView {
  private View statusLayout;
  private View progressView;
  private View audioFailedButton;
  private CommentBindListener displayListener;

  public PostingStatusView(View rootView) {
    statusLayout = rootView.findViewById(R.id.posting_status_layout);
    progressView = rootView.findViewById(R.id.posting_progress);
    audioFailedButton = rootView.findViewById(R.id.post_audio_failed_btn);
  }

  /**
   * Matches by isSamePosting; returns -1 when the comment is null, has an empty id or is not
   * found.
   */
  public static int findIndex(BaseRecyclerAdapter<Comment, ?> adapter, Comment commentInfo) {
    if (commentInfo != null && !TextUtils.isEmpty(commentInfo.id)) {
      for (int i = 0; i < adapter.getItemCount(); i++) {
        Comment info = adapter.getItem(i);
        if (info.isSamePosting(commentInfo)) {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * The mark is removed only when the comment is found in the adapter. Header rows shift the
   * holder position: item 3 with one header is adapter position 4, and a negative header count is
   * treated as 0. A row off screen has no holder, so only the extras change.
   */
  public static void clearFailedMark(RecyclerView recyclerView, BaseRecyclerAdapter<Comment, ?> adapter,
                                                                   Comment commentInfo, int headerCount) {
    if (recyclerView == null || adapter == null || commentInfo == null) {
      return;
    }

    if (!commentInfo.isAudio()) {
      return;
    }

    int position = findIndex(adapter, commentInfo);
    if (position >= 0) {
      commentInfo.extras.remove("post_failed_mark");
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position + Math.max(0, headerCount));
      Log.e("", "### audio view holder " + holder);
      if (holder instanceof AudioPostHolder) {
        ((AudioPostHolder) holder).clearFailedState(commentInfo);
      }
    }
  }

  /**
   * Like findIndex but matches with equals instead of isSamePosting.
   */
  private static int indexOfItem(BaseRecyclerAdapter<Comment, ?> adapter, Comment comment) {
    if (comment != null && !TextUtils.isEmpty(comment.id)) {
      for (int i = 0; i < adapter.getItemCount(); i++) {
        Comment item = adapter.getItem(i);
        if (item.equals(comment)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Sets the failure mark on the comment passed in and shows it on the row if that row is on
   * screen; the position math matches clearFailedMark.
   */
  public static void markFailed(RecyclerView recyclerView, BaseRecyclerAdapter<Comment, ?> adapter,
                                                           Comment postingComment, int headerCount) {
    if (recyclerView == null || adapter == null || postingComment == null) {
      return;
    }

    if (!postingComment.isAudio()) {
      return;
    }

    int position = indexOfItem(adapter, postingComment);
    if (position >= 0) {
      postingComment.extras.putBoolean("post_failed_mark", true);
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position + Math.max(0, headerCount));
      Log.e("", "### audio view holder " + holder);
      if (holder instanceof AudioPostHolder) {
        ((AudioPostHolder) holder).showFailedState(postingComment);
      }
    }
  }

  public void showStatus() {
    if (statusLayout != null) {
      statusLayout.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.VISIBLE);
      audioFailedButton.setVisibility(View.GONE);
      statusLayout.setAlpha(1f);
    }
  }

  /**
   * Alpha is set to 0 as well so a later fadeIn starts from fully transparent.
   */
  public void hideStatus() {
    if (statusLayout != null) {
      statusLayout.setVisibility(View.GONE);
      statusLayout.setAlpha(0f);
    }
  }

  public void updateStatus(Comment comment) {
    updateStatus(comment, null);
  }

  /**
   * With a callback the caller receives the layout and decides how to show it instead of
   * showStatus; rows that are not audio postings hide the area.
   */
  public void updateStatus(final Comment commentInfo, StatusShownCallback statusShownCallback) {
    if (statusLayout == null) {
      return;
    }

    if (commentInfo.isAudioPosting()) {
      if (commentInfo.extras.getBoolean("post_failed_mark")) {
        this.showFailed(commentInfo);
      } else {
        if (statusShownCallback != null) {
          statusShownCallback.onStatusShown(statusLayout);
        } else {
          showStatus();
        }
      }
    } else {
      statusLayout.setVisibility(View.GONE);
    }
  }

  public void setDisplayListener(CommentBindListener displayListener) {
    this.displayListener = displayListener;
  }

  /**
   * showStatus forces alpha to 1, so the alpha saved before it is put back to let the animation
   * run from the current value, e.g. from 0 after hideStatus up to 1 over 300 ms.
   */
  public void fadeIn(final FadeEndCallback callback) {
    if (statusLayout != null) {
      float startAlpha = statusLayout.getAlpha();
      showStatus();
      statusLayout.setAlpha(startAlpha);
      statusLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (callback != null) {
            callback.onFadeEnd(animation, statusLayout);
          }
        }
      });
    }
  }

  /**
   * The area is hidden only after the animation ends, then the callback runs.
   */
  public void fadeOut(final FadeEndCallback callback) {
    if (statusLayout != null) {
      statusLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          hideStatus();
          if (callback != null) {
            callback.onFadeEnd(animation, statusLayout);
          }
        }
      });
    }
  }

  /**
   * The click listener is replaced on each call and captures this comment, so a retry always
   * passes on the comment most recently shown as failed.
   */
  public void showFailed(final Comment commentInfo) {
    if (statusLayout != null) {
      statusLayout.setVisibility(View.VISIBLE);
      audioFailedButton.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.GONE);
      audioFailedButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          PostingStatusView.this.showStatus();

          if (PostingStatusView.this.displayListener != null) {
            PostingStatusView.this.displayListener.onCommentBind(commentInfo);
          }
        }
      });
    }
  }

  public interface FadeEndCallback {
    void onFadeEnd(Animator animation, View v);
  }

  public interface StatusShownCallback {
    void onStatusShown(View statusLayout);
  }
}
