/*
 * RecyclerView adapter base for comment rows, where each row is a CommentViewHolder inflated from
 * itemLayoutRes. On every bind, it hands the holder the listeners and time formatter it holds
 * before the base class binds the data; both onBindViewHolder overloads lead into bindItem. It
 * also finds a row by comment id and gives the last comment's id, which the fragment uses as its
 * paging key.
 */
package com.brivotec.comment.ui.base;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.brivotec.comment.Comment;
import com.brivotec.comment.R;
import com.brivotec.comment.display.listener.CommentBindListener;
import com.brivotec.comment.style.TimeTextProvider;
import com.brivotec.comment.ui.base.holder.CommentViewHolder;
import com.brivotec.comment.ui.base.listener.CommentActionListener;
import com.brivotec.utils.adapter.BaseRecyclerAdapter;
import com.brivotec.utils.adapter.holder.BaseViewHolder;
import com.brivotec.utils.listener.OnItemClickListener;

public abstract class CommentListAdapter extends BaseRecyclerAdapter {
    protected int itemLayoutRes = R.layout.list_comment_item;
    /**
     * Not assigned in this class; unless a subclass sets it, holders receive null as their time
     * formatter.
     */
    protected TimeTextProvider itemPresenter;
    protected CommentBindListener displayListener;
    protected OnItemClickListener<Comment> likeClickListener;
    protected CommentActionListener actionListener;

    /**
     * Linear scan comparing ids without regard to case; a null or empty id or no match gives -1,
     * and the first of duplicate ids wins. For example, with rows "a1" and "B2", looking up "b2"
     * returns 1; a row whose id is null never matches.
     */
    public int indexOfCommentById(String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            return -1;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Comment comment = (Comment) getItem(i);
            if (commentId.equalsIgnoreCase(comment.id)) {
                return i;
            }
        }
        return -1;
    }

    public CommentViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflate(itemLayoutRes, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommentViewHolder) holder, position);
    }

    public void setDisplayListener(CommentBindListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setClickListener(OnItemClickListener<Comment> clickListener) {
        this.likeClickListener = clickListener;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Listeners are set again on every bind because holders are recycled and may last have shown
     * another comment. The last row gets the small top margin, for example position 2 of 3 rows,
     * and every other row has it turned off.
     */
    public void bindItem(CommentViewHolder holder, int position) {
        holder.setActionListener(actionListener);
        holder.setClickListener(likeClickListener);
        holder.setTimeFormatter(itemPresenter);
        holder.setAudioListener(displayListener);
        super.onBindViewHolder(holder, position);
        if (getItemCount() > 0) {
            holder.setTopMarginSmall(isLastPosition(position));
        }
    }

    /**
     * Whichever overload the base class calls, binding ends up in bindItem.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Returns "" when there are no rows; otherwise returns the id of the row at count-1, e.g. the
     * third row's id when there are three.
     */
    public String getLastCommentId() {
        if (getItemCount() > 0) {
            int count = getItemCount();
            Comment lastComment = (Comment) getItems().get(count - 1);
            return lastComment.id;
        }
        return "";
    }

    protected boolean isLastPosition(int position) {
        return position == getItemCount() - 1;
    }
}
