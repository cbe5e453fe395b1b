/*
 * A bounded deque that behaves as a stack: offer pushes onto the head and remove takes from the
 * head, so the newest item leaves first.
 */
package com.belvalin.utils;

import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;

public class StackBlockingDeque<T> extends LinkedBlockingDeque<T> {

    public StackBlockingDeque(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(T o) {
        return super.offerFirst(o);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
