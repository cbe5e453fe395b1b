package com.belvalin.push.xiaomi;

import android.content.Context;

/**
 * Opens the main screen for a tapped Xiaomi notification that names no target that can be opened.
 */
final class ClickMessageRunnable implements Runnable {

    private final MiMessageReceiver receiver;
    private final Context context;

    ClickMessageRunnable(MiMessageReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            receiver.goMainActivity(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
