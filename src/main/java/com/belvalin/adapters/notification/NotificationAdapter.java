/*
 * RecyclerView adapter for the notification center: getItemViewType marks items with an audio
 * comment as type 100, onCreateViewHolder inflates the audio or text layout and holder for that
 * type, and bindItem hands each CommentItem to its holder. Clicking a row marks it read in the
 * data and on screen, posts the item on the EventBus, then tells the adapter's listener.
 */
package com.belvalin.adapters.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.CommentItem;
import com.belvalin.R;

public class NotificationAdapter extends BaseListAdapter {
    // 100 is the view type of audio comment items.
    public BaseCommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        boolean isAudio = 100 == viewType;
        int layoutId = isAudio ? R.layout.notification_center_audio_comment_item
                : R.layout.notification_center_comment_item;
        View itemView = inflateItemView(parent, layoutId);
        return isAudio ? new AudioCommentViewHolder(itemView) : new CommentViewHolder(itemView);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position, Object data) {
        bindViewHolder((BaseCommentViewHolder) holder, position, (CommentItem) data);
    }

    protected void bindViewHolder(final BaseCommentViewHolder holder, final int position, final CommentItem item) {
        holder.bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored on the data item so a later bind restores the read look through
                // setReadState.
                item.selected = true;
                holder.setReadState(true);
                // Hand the item to the event bus.
                de.greenrobot.event.EventBus.getDefault().post(item);

                if (listener != null) {
                    // position is the one captured when the row was bound.
                    listener.onClick(item, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        CommentItem item = (CommentItem) getItem(position);
        // Non-audio items keep the superclass type and so get a text comment holder.
        return item.hasAudioComment() ? 100 : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }
}
