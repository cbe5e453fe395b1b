/*
 * Pushes read and like changes from a Comment onto the matching row of an AudioRecyclerView.
 * forEachHolder finds the comment in the adapter's items, fetches the view holder at that position
 * and calls the binder with the stored item. The two update methods write the new state into the
 * stored item first, then refresh the holder only when it exists and holds the same comment,
 * logging either way. A comment missing from the list gets no callback.
 */
package com.brivotec.comment.display;

import android.util.Log;

import com.brivotec.comment.Comment;
import com.brivotec.comment.display.listener.Binder2;
import com.brivotec.comment.display.like.AudioViewHolder;

class CommentStatusUpdater {

    static void updateReadStatus(AudioRecyclerView recyclerView, final Comment comment) {

        forEachHolder(recyclerView, comment, new Binder2<AudioViewHolder>() {
            @Override
            public void onBindItem(AudioViewHolder holder, int position, Comment item) {
                // The flag is set on the stored item even when no holder is found.
                item.liked = true;

                String msg;
                if (holder != null && holder.isSameComment(comment)) {
                    holder.onRefresh();
                    msg = "### 更新阅读状态: " + position + " , " + item.liked;

                } else {
                    msg = "### updateReadStatus -> 没有找到 view holder : for " + comment.id;
                }
                Log.e("", msg);
            }
        });
    }

    /**
     * 找到 comment 对应的 view holder 并回调 binder，出错时以 null holder 回调
     */
    static <T> void forEachHolder(AudioRecyclerView recyclerView, Comment comment, Binder2<T> binder) {

        AudioAdapter audioAdapter = recyclerView.getAudioAdapter();

        if (audioAdapter != null && comment != null) {
            int position = audioAdapter.getItems().indexOf(comment);
            if (position >= 0) {
                // 找到了，位置在 position
                T viewHolder = (T) (recyclerView.findViewHolderForAdapterPosition(position));
                Comment currentComment = (Comment) audioAdapter.getItem(position);
                try {
                    binder.onBindItem(viewHolder, position, currentComment);
                } catch (Exception e) {
                    binder.onBindItem(null, position, currentComment);
                    e.printStackTrace();
                }
            }
        }
    }

    static void updateLikeStatus(AudioRecyclerView recyclerView, final Comment comment) {
        forEachHolder(recyclerView, comment, new Binder2<AudioViewHolder>() {
            @Override
            public void onBindItem(AudioViewHolder holder, int position, Comment item) {
                // The fields are copied into the list's own item because indexOf may find an equal
                // but distinct object.
                item.deleted = comment.deleted;
                item.likeCount = comment.likeCount;
                if (holder != null && holder.isSameComment(comment)) {
                    Log.e("", "### 更新点赞: " + item.deleted + ", comment count : " + item.likeCount);
                    holder.updateLikeCount(comment);
                } else {
                    Log.e("", "### updateLikeStatus -> 没有找到 view holder : for " + comment.id);
                }
            }
        });
    }

}
