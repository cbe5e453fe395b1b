/*
 * Finds a comment in a CommentListAdapter and asks the row just below it to refresh, when that row
 * has a view holder implementing Refreshable. Null inputs, a comment not in the list, or a next
 * row without a laid-out holder do nothing; the lookup uses Comment.equals.
 */
package com.brivotec.comment.display;

import android.support.v7.widget.RecyclerView;

import com.brivotec.comment.Comment;
import com.brivotec.comment.tracker.Refreshable;
import com.brivotec.comment.ui.base.CommentListAdapter;

public class CommentScrollHelper {


    private static void notifyNextItem(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(position + 1);
        if (nextHolder instanceof Refreshable) {
            ((Refreshable) nextHolder).onRefresh();
        }
    }

    public static void notifyItemAfterComment(RecyclerView recyclerView, CommentListAdapter adapter, Comment comment) {
        //找到当前未读的 position 下个
        if (comment == null) return;
        if (recyclerView == null || adapter == null) return;
        int position = adapter.getItems().indexOf(comment);
        if (position >= 0) {
            notifyNextItem(recyclerView, position);
        }
    }



}
