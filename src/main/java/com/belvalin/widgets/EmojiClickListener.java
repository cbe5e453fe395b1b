package com.belvalin.widgets;

import android.view.View;

/**
 * Told when a selected EmojiView is tapped again.
 */
public interface EmojiClickListener {

    void onEmojiClicked(View v);
}
