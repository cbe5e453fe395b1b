/*
 * Contract for marking comments as read and querying that state.
 */
package com.brivotec.comment.tracker;

import com.brivotec.comment.Comment;

public interface TrackerContract {
    void markAsRead(Comment comment);

    boolean isRead(Comment comment);
}
