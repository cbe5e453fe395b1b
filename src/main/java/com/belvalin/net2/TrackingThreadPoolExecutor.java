/*
 * A thread pool that keeps a weak reference to each task it accepts, so that cancelAll can cancel
 * the tasks that are still reachable without the tracking list keeping finished tasks in memory.
 * execute wraps the Runnable in a FutureTask before handing it to the base pool. The three submit
 * overloads record the Future that the base class returns. Both paths go through the synchronized
 * track method, so cancelAll and track never touch the list at the same time.
 */
package com.belvalin.net2;

import com.simple.database.async.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackingThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * A LinkedList makes removal through the iterator cheap. It is only touched inside methods
     * synchronized on this executor.
     */
    private final List<WeakReference<Future>> trackedFutures = new LinkedList<>();

    public TrackingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // When the queue is full and the pool is at its maximum size, DiscardOldestPolicy drops
        // the head of the queue and retries the new task, so the newest work wins.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(10, "uil-pool-"), new DiscardOldestPolicy());
    }

    public synchronized void cancelAll() {
        try {
            for (WeakReference<Future> futureRef : this.trackedFutures) {
                if (futureRef == null || futureRef.get() == null) continue;
                // cancel(false) does not interrupt running tasks. It only stops tasks that have
                // not started yet.
                futureRef.get().cancel(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void track(Future future) {
        Iterator<WeakReference<Future>> it = trackedFutures.iterator();
        while (it.hasNext()) {
            // Cleared references are pruned on every call, so the list holds only futures that
            // were still reachable at the time of the last track call, plus the new one.
            if (it.next().get() == null) it.remove();
        }
        trackedFutures.add(new WeakReference<Future>(future));
    }

    @Override
    public void execute(final Runnable runnable) {
        Callable callable = new Callable() {
            public Void runTask() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Thread t = Thread.currentThread();
                    // The exception is reported to the thread's handler before it is rethrown,
                    // because FutureTask would otherwise only store it in the future, where nobody
                    // calling execute would see it.
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    throw e;
                }
                return null;
            }

            @Override
            public Object call() {
                return runTask();
            }
        };
        // The wrapping gives execute a Future that track can record and cancelAll can cancel.
        FutureTask<?> futureTask = new FutureTask<Object>(callable);
        track(futureTask);
        super.execute(futureTask);
    }

    @Override
    public Future<?> submit(Runnable runnable) {
        Future future = super.submit(runnable);
        track(future);
        return future;
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result) {
        Future future = super.submit(runnable, result);
        track(future);
        return future;
    }

    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        Future<T> future = super.submit(callable);
        track(future);
        return future;
    }

}
