/*
 * Builds thread names from the given type, a process-wide factory number and a per-factory thread
 * counter; for example, type "sampleapp-db" on the first factory gives "sampleapp-db1-thread-1",
 * "-2" and so on.
 */
package com.simple.database.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带名称前缀的数据库线程工厂
 */
public class NamedThreadFactory implements ThreadFactory {
    private final static AtomicInteger group = new AtomicInteger(1);
    private final AtomicInteger count = new AtomicInteger(1);
    private final String namePrefix;
    private final int priority;
    private final ThreadGroup threadGroup;

    public NamedThreadFactory(int priority, String type) {
        this.priority = priority;
        this.threadGroup = Thread.currentThread().getThreadGroup();
        this.namePrefix = type + group.getAndIncrement() + "-thread-";
    }

    public Thread newThread(Runnable runnable) {
        // Stack size 0 leaves the VM default; threads are forced non-daemon and given the
        // requested priority.
        Thread thread = new Thread(this.threadGroup, runnable, this.namePrefix + this.count.getAndIncrement(), 0L);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        thread.setPriority(this.priority);
        return thread;
    }
}
