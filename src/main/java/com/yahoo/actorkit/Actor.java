package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * An actor is a serial queue that runs its tasks on a concurrent target queue, normally an
 * ExecutorQueue. All state of an actor is changed only inside its tasks, so it needs no locks.
 * <p>
 * runSync called from inside one of the actor's own tasks runs the runnable inline, since
 * waiting for the queue to reach it would wait for the running task itself.
 */
public class Actor extends Queue {

    /** The thread running one of this actor's tasks, or null while none runs. */
    private volatile Thread runner;

    public Actor(String name, QueueBase target) {
        super(name, target);
    }

    @Override
    public void runSync(Runnable runnable) {
        if (runner == Thread.currentThread()) {
            runnable.run();
        } else {
            super.runSync(inActor(runnable));
        }
    }

    @Override
    public Future<Void> runAsync(Runnable runnable) {
        // A Task comes back from runAfter's timer and already holds its marked runnable.
        return super.runAsync(runnable instanceof Task ? runnable : inActor(runnable));
    }

    @Override
    public Future<Void> runAfter(Runnable runnable, long delay) {
        return super.runAfter(inActor(runnable), delay);
    }

    /**
     * Creates a queue whose tasks run on this actor, in order, once it has been resumed.
     */
    public DeferredQueue createDeferredQueue(String name) {
        return new DeferredQueue(name);
    }

    /** Marks the thread as this actor's runner while the runnable runs. */
    private Runnable inActor(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                runner = Thread.currentThread();
                try {
                    runnable.run();
                } finally {
                    runner = null;
                }
            }
        };
    }

    /**
     * A serial queue that starts paused: its tasks wait until resume() and then run one at a time
     * on the actor that created it. runSync blocks until the queue has been resumed and has
     * reached the runnable.
     */
    public class DeferredQueue extends Queue {
        private volatile boolean paused = true;

        DeferredQueue(String name) {
            super(name, Actor.this);
        }

        public void resume() {
            paused = false;
            // starts the first ready task
            cleanupTask(null);
        }

        @Override
        public void runSync(Runnable runnable) {
            // On the actor's own thread a resumed queue runs it inline; its marker would wait
            // behind the running task.
            if (!paused && runner == Thread.currentThread()) {
                runnable.run();
            } else {
                super.runSync(runnable);
            }
        }

        @Override
        protected boolean onActive(final Task task) {
            if (paused) return false;
            // The actor gets a wrapper: the task's own done() frees this queue's slot, and the
            // wrapper's frees the actor's.
            target.runAsync(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
            return true;
        }
    }
}
