/*
 * Updates the list row of an audio post once an audio comment on it is published.
 * onAudioCommentPosted drops events whose category differs from the list's, finds the item's
 * adapter index through the action dispatcher, and for mode 2 events refreshes the matching
 * comment row and bumps and stores the item's count.
 */
package com.belvalin.mvp.ui.main.newslist.comment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.comment.Comment;
import com.brivotec.comment.event.ModeConfig;
import com.brivotec.utils.adapter.BaseRecyclerAdapter;
import com.belvalin.adapters.vh.recycler.news.image.CommentImageViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.data.news.NewsRepository;
import com.belvalin.mvp.ui.main.newslist.utils.NewsActionDispatcher;

public class AudioCommentHandler {

    /**
     * Looks up the holder one position after the given index, so index 3 checks adapter position
     * 4; a negative index, a row not laid out or a holder of another type gives null.
     */
    public static CommentImageViewHolder findCommentHolder(RecyclerView recycler, int position) {
        if (position < 0) return null;
        RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(position + 1);
        if (viewHolder instanceof CommentImageViewHolder) {
            return (CommentImageViewHolder) viewHolder;
        }
        return null;
    }

    /**
     * Links the reply to the item by url, adds one to playCount and writes the item back through
     * the repository DAO; a null adapter or item does nothing.
     */
    private void updateCommentCount(BaseRecyclerAdapter<NewsItem, ?> adapter, int position, Comment comment) {
        if (adapter == null) return;
        NewsItem item = adapter.getItem(position);
        if (item == null) return;
        comment.parentId = item.url;
        item.playCount += 1;
        Log.e("", "### 更新语音评论数量: " + item.playCount + ", comments : " + item.comments);
        NewsRepository.getDao().insert(item);
    }

    public void onAudioCommentPosted(String category, NewsActionDispatcher actionDispatcher, ModeConfig event, RecyclerView recycler) {
        String eventCategory = event.host.extras.getString("category");
        // An empty category on the event passes; a non-empty one must match ignoring case.
        if (!TextUtils.isEmpty(eventCategory) && !eventCategory.equalsIgnoreCase(category)) {
            Log.e("", "### PostNewAudioEvent category 不一致 !!! return ");
            return;
        }

        // A new item carrying only url and content type serves as the lookup key for indexOf.
        NewsItem newsItem = NewsItem.create();
        newsItem.url = event.host.ownerId;
        newsItem.contentType = event.host.topicId;

        int index = actionDispatcher.indexOf(newsItem);
        // 更新语音 item 的评论状态
        CommentImageViewHolder holder = findCommentHolder(recycler, index);
        if (holder != null && event.mode == 2) {
            holder.updateAudioState(event.host.getReply(), event.host.getReply().getContent() != null);
            updateCommentCount((BaseRecyclerAdapter) recycler.getAdapter(), index, event.host.getReply());
        }
    }
}
