package com.belvalin.widgets;

import android.view.View;

/**
 * A tap on an EmojiView goes to its status listener when the emoji is not selected yet, and to its
 * click listener when it is.
 */
class EmojiClickHandler implements View.OnClickListener {

    private final EmojiView view;

    EmojiClickHandler(EmojiView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.getStatus() == 0) {
            if (view.statusListener != null) {
                view.statusListener.onEmojiSelected(v);
            }
        } else if (view.clickListener != null) {
            view.clickListener.onEmojiClicked(v);
        }
    }
}
