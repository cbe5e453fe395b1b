/*
 * Opens a screen of comments for one owner, fed by a CommentDraft that the static start methods
 * pass as a sticky EventBus event rather than through the Intent. onCreate reads the reply flag,
 * then setupFragments takes the draft and adds the list fragment, closing the screen at once when
 * no draft is waiting. Back presses reach a detail or list fragment first, and finish announces
 * the owner id in a TextHolder event.
 */
package com.brivotec.comment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.R;
import com.brivotec.comment.CommentSDK;
import com.brivotec.comment.event.TextHolder;
import com.brivotec.comment.ui.detail.CommentDetailFragment;
import com.brivotec.comment.ui.list.CommentsListFragment;
import com.belvalin.mvp.ui.BaseAppCompatActivity;

import java.util.List;

import de.greenrobot.event.EventBus;

public class CommentsListActivity extends BaseAppCompatActivity {
  private FragmentManager fragmentManager;

  private String sourceId;
  private CommentsListFragment listFragment;

  private boolean autoShowEditText = false;

  public static void start(Context context, CommentDraft commentDraft) {
    start(context, commentDraft, false);
  }

  public static void start(Context context, CommentDraft commentDraft, boolean shouldOpenReply) {
    Intent intent = new Intent(context, CommentsListActivity.class);
    // The draft is handed over as a sticky event and read back in setupFragments().
    EventBus.getDefault().postSticky(commentDraft);
    intent.putExtra("shouldAutoShowEditText", shouldOpenReply);
    context.startActivity(intent);
  }

  /**
   * Removing the sticky draft, rather than only reading it, keeps it from being delivered again to
   * later readers; autoShowEditText must already hold the Intent flag because it is handed to the
   * list fragment here.
   */
  private void setupFragments() {
    fragmentManager = getSupportFragmentManager();

    CommentDraft commentService = EventBus.getDefault().removeStickyEvent(CommentDraft.class);
    if (commentService == null) {
      finish();
      return;
    }

    sourceId = commentService.ownerId;
    listFragment = CommentsListFragment.newInstance(commentService,
      R.id.container, fragmentManager);
    listFragment.setShouldOpenReply(autoShowEditText);
    fragmentManager.beginTransaction().add(R.id.container, listFragment).commit();
  }


  @Override protected String getLanguage() {
    return CommentSDK.getInstance().getLanguage();
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.comment_slide_right_out);
    EventBus.getDefault().post(new TextHolder(sourceId));
  }

  /**
   * Acts on the first detail fragment in manager order: if it had no reply box to dismiss, it is
   * removed and the list shown again, and either way the press is consumed. A list fragment
   * consumes it only by closing its reply box; otherwise default handling runs.
   */
  @Override public void onBackPressed() {
    List<Fragment> fragments = fragmentManager.getFragments();
    for (Fragment fmt : fragments) {
      if (fmt instanceof CommentDetailFragment) {
        CommentDetailFragment detailFragment = (CommentDetailFragment) fmt;
        if (!detailFragment.dismissReplyIfShowing()) {
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          transaction.remove(fmt);
          transaction.show(listFragment).commitAllowingStateLoss();
        }
        return;
      }

      if (fmt instanceof CommentsListFragment) {
        if (((CommentsListFragment) fmt).dismissReplyIfShowing()) {
          return;
        }
      }
    }

    super.onBackPressed();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_comments_layout);
    // Must run before setupFragments, which passes this flag on.
    autoShowEditText = getIntent().getBooleanExtra("shouldAutoShowEditText", false);
    setupFragments();
    CommentSDK.getInstance().dispatch("enter_comment_list");
  }

}
