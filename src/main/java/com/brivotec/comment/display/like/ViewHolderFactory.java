/*
 * Maps an adapter view type to a holder with its inflated layout: 2 is a reply audio row, 3 a tips
 * footer, 4 a load-more footer, and any other value is a plain audio row. Only the audio holders
 * receive the draft.
 */
package com.brivotec.comment.display.like;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.R;
import com.brivotec.comment.display.listener.ItemClickListener;
import com.brivotec.comment.display.listener.ReplyClickListener;

public class ViewHolderFactory {
    /**
     * Inflates with attachToRoot false so the adapter attaches the view itself, while the parent
     * still supplies the layout params.
     */
    static View inflateView(int resId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    public static BaseCommentViewHolder create(ViewGroup parent, int viewType, CommentDraft draft) {
        switch (viewType) {
            case 2:
                return new ReplyAudioViewHolder(inflateView(R.layout.comment_audio_display_reply_item, parent), draft);
            case 3:
                return new TipsViewHolder(inflateView(R.layout.comment_audio_display_tips_footer, parent));
            case 4:
                return new LoadMoreViewHolder(inflateView(R.layout.comment_audio_display_loadmore_footer, parent));
            // Every other type, including unexpected values, falls back to a plain audio row.
            default:
                return new AudioViewHolder(inflateView(R.layout.comment_audio_display_item, parent), draft);
        }
    }

    /**
     * Footer holders take no draft and render nothing from bind.
     */
    private static class TipsViewHolder extends BaseCommentViewHolder {
        TipsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Comment comment, int position, ItemClickListener listener, ReplyClickListener replyListener) {
            // No data to render.
        }
    }

    private static class LoadMoreViewHolder extends BaseCommentViewHolder {
        LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Comment comment, int position, ItemClickListener listener, ReplyClickListener replyListener) {
            // No data to render.
        }
    }
}
