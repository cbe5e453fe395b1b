package com.belvalin.widgets;

/**
 * Told when a pull-down view was pulled far enough to close its screen.
 */
public interface DialogDismissListener {

    void onDismiss();
}
