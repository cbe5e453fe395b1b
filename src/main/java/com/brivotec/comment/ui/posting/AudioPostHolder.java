/*
 * Callbacks that PostingStatusView makes on a visible row holder to clear or show an audio
 * comment's failed posting.
 */
package com.brivotec.comment.ui.posting;

import com.brivotec.comment.Comment;
import com.simple.mvp.BaseView;

public interface AudioPostHolder extends BaseView {
  void updateAudioState(Comment commentInfo, boolean post);

  void clearFailedState(Comment commentInfo);

  void showFailedState(Comment commentInfo);
}
