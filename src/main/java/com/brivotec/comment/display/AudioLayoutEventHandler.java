/*
 * Relays two event types to the AudioDisplayLayout held through WeakPresenter: FlaggedItem clears
 * a comment's highlight and ItemHolder sets one. Each handler returns early once the layout is no
 * longer attached.
 */
package com.brivotec.comment.display;

import com.brivotec.comment.event.FlaggedItem;
import com.brivotec.comment.event.ItemHolder;
import com.brivotec.comment.util.WeakPresenter;

public class AudioLayoutEventHandler extends WeakPresenter<AudioDisplayLayout> {

    public AudioLayoutEventHandler(AudioDisplayLayout displayLayout) {
        super(displayLayout);
    }

    public void onEventMainThread(FlaggedItem item) {
        if (!isAttached()) return;
        viewRef.get().unhighlightComment(item.item);
    }

    public void onEventMainThread(ItemHolder item) {
        if (!isAttached()) return;
        viewRef.get().highlightComment(item.item);
    }
}
