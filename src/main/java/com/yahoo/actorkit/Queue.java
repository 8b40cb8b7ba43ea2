package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * A queue drives an actor, ensuring that calls made on an actor happen
 * in the correct sequence.
 * <p>
 * The actor runs on some executor.  All tasks are run serially on the queue
 * without overlapping with each other.  
 * <p>
 * Calling runSync() will block the current thread until the 
 * actor has finished executing the task and returning.  This will "flush"
 * the current queue and then return.
 * <p>
 * Calling runAsync() will schedule a task on the queue and return
 * immediately.  The caller must communicate the return value back using
 * another means.
 * <p>
 * A queue may also have a target queue.   If this is the case, flush
 * and delayed calls will be forwarded to the target queue as well.
 */
public class Queue extends QueueImpl implements IQueue {

    /**
     * Initialize actor with the queue it will run on and optional
     * target queue.
     */
    Queue(String name, QueueBase target) {
        // A serial queue: refresh() starts a task only after the active one has finished.
        super(name, target, false /* non concurrent */);
    }

    /**
     * With concurrent true, refresh() starts every ready task at once instead of one at a time.
     */
    Queue(String name, QueueBase target, boolean concurrent) {
        super(name, target, concurrent);
    }

    // make methods accessible outside the package
    @Override
    public void runSync(Runnable runnable) {
        super.runSync(runnable);
    }

    @Override
    public Future<Void> runAsync(Runnable runnable) {
        return super.runAsync(runnable);
    }

    /**
     * With no target queue, the inherited runAfter schedules nothing. ExecutorQueue overrides it
     * with a timer.
     */
    @Override
    public Future<Void> runAfter(Runnable runnable, long delay) {
        return super.runAfter(runnable, delay);
    }

}
