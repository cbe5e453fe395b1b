/*
 * Holds the comment rows for the audio strip and turns each Comment into a view holder built by
 * ViewHolderFactory with the shared CommentDraft. getItemViewType picks a type from the comment's
 * id and target user, and onCreateViewHolder passes that type to the factory. Both
 * onBindViewHolder overloads route to bindHolder, which hands the row the reply, data and
 * post-failure listeners. Listeners are read at bind time, so rows bound before a setter call keep
 * the earlier listener. The add methods edit the inherited items list and then send the matching
 * RecyclerView notification.
 */
package com.brivotec.comment.display;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brivotec.comment.Comment;
import com.brivotec.comment.CommentDraft;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.display.listener.ItemClickListener;
import com.brivotec.comment.display.listener.ReplyClickListener;
import com.brivotec.comment.display.like.BaseCommentViewHolder;
import com.brivotec.comment.display.like.ViewHolderFactory;
import com.brivotec.utils.adapter.BaseRecyclerAdapter;
import com.brivotec.utils.adapter.holder.BaseViewHolder;

import java.util.List;

public class AudioAdapter extends BaseRecyclerAdapter {
    /**
     * Receives reply clicks; AudioDisplayController sets it so a tapped reply opens the comment
     * list page.
     */
    private ReplyClickListener itemClickListener;
    /**
     * Set by AudioRecyclerView.bindAdapter to the recycler itself, so holder clicks reach its
     * onItemClick.
     */
    private ItemClickListener dataListener;
    private CommentBindListener postFailureListener;
    private final CommentDraft session;

    /**
     * A null list leaves the adapter empty; otherwise the list's elements are added to items, not
     * kept as the list itself.
     */
    public AudioAdapter(List<Comment> comments, CommentDraft session) {
        if (comments != null) {
            items.addAll(comments);
        }
        this.session = session;
    }

    public BaseCommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(parent, viewType, this.session);
    }

    /**
     * Duplicates are dropped by contains (Comment.equals). An index at or past the end appends;
     * index 0 calls notifyDataSetChanged() instead of notifyItemInserted(0).
     */
    public void insertComment(int index, Comment comment) {
        if (comment != null && !items.contains(comment)) {
            //过滤重复

            if (index < items.size()) {
                items.add(index, comment);
                if (index == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(index);
                }
            } else {
                appendComment(comment);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseCommentViewHolder) holder, position);
    }

    public void appendComment(Comment comment) {
        if (comment != null && !items.contains(comment)) {
            items.add(comment);
            // The new row is last, so after the add its index is getItemCount() - 1.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void setItemClickListener(ReplyClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPostFailureListener(CommentBindListener postFailureListener) {
        this.postFailureListener = postFailureListener;
    }

    public void bindHolder(BaseCommentViewHolder holder, int position) {
        holder.bind((Comment) items.get(position), position, dataListener, itemClickListener);
        holder.setCommentListener(postFailureListener);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder((BaseCommentViewHolder) holder, position);
    }

    public void setDataListener(ItemClickListener dataListener){
        this.dataListener = dataListener;
    }

    public void appendComments(List<Comment> moreComments) {
        if (moreComments != null) {
            // startPos is taken before addAll so the range notification starts at the first new
            // row; unlike appendComment, this path does no null-element or duplicate check.
            int startPos = getItemCount();
            items.addAll(moreComments);
            notifyItemRangeInserted(startPos, moreComments.size());
        }
    }

    /**
     * Order matters: the tips id is checked first, then any comment with a target user gets 2
     * before the loading id is checked, and plain comments get 1. Types 3 and 4 are the marker
     * rows that AudioRecyclerView appends.
     */
    @Override
    public int getItemViewType(int position) {
        Comment comment = (Comment) items.get(position);
        if ("TIPS_FOOTER_ID".equals(comment.id)) {
            return 3;
        } else if (comment.hasTargetUser()) {
            return 2;
        } else if ("LOADING_MORE_FOOTER_ID".equals(comment.id)) {
            return 4;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void clear() {
        // The list is emptied in place and the whole view redrawn in one step.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
