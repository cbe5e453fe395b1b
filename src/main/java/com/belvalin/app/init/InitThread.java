/*
 * A named thread subclass whose instances run at maximum thread priority.
 */
package com.belvalin.app.init;

public class InitThread extends Thread {
    public InitThread() {
        super("BelvaLinInitThread");
        this.setPriority(Thread.MAX_PRIORITY);
    }
}
