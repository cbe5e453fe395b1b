/*
 * Process-wide, in-memory record of which comments have been read, keyed by comment id; nothing is
 * persisted, so it empties when the process ends.
 */
package com.brivotec.comment.tracker;

import android.text.TextUtils;

import com.brivotec.comment.Comment;

import java.util.LinkedHashSet;
import java.util.Set;

public class ReadTracker implements TrackerContract {
    private static final ReadTracker instance = new ReadTracker();

    public static ReadTracker getInstance() {
        return instance;
    }

    private Set<String> readIds;

    private ReadTracker() {
        this.readIds = new LinkedHashSet<>();
    }

    @Override
    public void markAsRead(Comment comment) {
        // Comments without an id are ignored, and marking the same id again changes nothing, since
        // the set keeps one entry per id.
        if(comment != null && !TextUtils.isEmpty(comment.id)) {
            if(!this.readIds.contains(comment.id)) {
                this.readIds.add(comment.id);
            }
        }
    }

    @Override
    public boolean isRead(Comment comment) {
        if(comment != null && !TextUtils.isEmpty(comment.id)) {
            return this.readIds.contains(comment.id);
        }
        return false;
    }
}
