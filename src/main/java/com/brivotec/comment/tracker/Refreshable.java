/*
 * Callback for anything that can reload its content on request.
 */
package com.brivotec.comment.tracker;

public interface Refreshable {
    void onRefresh();
}
