package com.belvalin.widgets;

import android.view.View;

/**
 * Told when an unselected EmojiView is tapped, which selects it.
 */
public interface EmojiStatusListener {

    void onEmojiSelected(View v);
}
