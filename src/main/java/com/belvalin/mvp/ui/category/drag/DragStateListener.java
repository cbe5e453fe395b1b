package com.belvalin.mvp.ui.category.drag;

/**
 * The drag callback calls these on view holders that implement this interface.
 */
public interface DragStateListener {

    /**
     * The view has been selected
     */
    void onDragStarted();

    /**
     * The element has been released.
     */
    void onDragFinished();
}
