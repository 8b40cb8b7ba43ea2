package com.yahoo.actorkit;

import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Base of every queue: a name, the target queue that tasks are forwarded to, and whether
 * the queue starts its ready tasks all at once (concurrent) or one at a time.
 */
public abstract class QueueBase {

    /** The no-op marker that runSync queues to find out when the queue has caught up. */
    static final Runnable NULL_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };

    final String name;

    /** The queue that runs this queue's tasks; null for a queue that runs them itself. */
    protected QueueBase target;

    final boolean concurrent;

    /** When set, runSync also flushes every queue up the target chain with its marker. */
    protected boolean syncFlush;

    QueueBase(String name, QueueBase target, boolean concurrent) {
        this.name = name;
        this.target = target;
        this.concurrent = concurrent;
    }

    protected abstract void runSync(Runnable runnable);

    protected abstract Future<Void> runAsync(Runnable runnable);

    protected abstract Future<Void> runAfter(Runnable runnable, long delay);

    protected abstract void cleanupTask(Runnable runnable);

    /** Returns true when this queue has taken over running the runnable. */
    protected abstract boolean wrapRunnable(Runnable runnable);

    /** Called with runSync's marker when syncFlush is set; a queue holds nothing to flush by default. */
    protected void flush(Task marker) {
    }

    /**
     * Offers the runnable to each queue up the target chain; when none takes it, it runs here on
     * the caller's thread.
     */
    protected void wrapNextRunnable(Runnable runnable) {
        for (QueueBase queue = target; queue != null; queue = queue.target) {
            if (queue.wrapRunnable(runnable)) return;
        }
        runnable.run();
    }

    /**
     * A runnable queued on its owner. Cancelling it also cancels the timer that would start a
     * delayed run.
     */
    public static class Task extends FutureTask<Void> {
        final QueueBase owner;
        private TimerTask timerTask;

        public Task(QueueBase owner, Runnable runnable) {
            super(runnable, null);
            this.owner = owner;
        }

        synchronized void setTimerTask(TimerTask timerTask) {
            this.timerTask = timerTask;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            synchronized (this) {
                if (timerTask != null) timerTask.cancel();
            }
            return super.cancel(mayInterruptIfRunning);
        }
    }
}
