package com.yahoo.actorkit;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Internal implementation class for Queue
 */
public class QueueImpl extends QueueBase {
    /*
     * The task that is currently running.  This value will be null
     * while no tasks are active.
     */
    private Task active;   

    /*
     * A queue of tasks that are ready to start.
     */
    private final Deque<Task> ready = new LinkedList<>();

    /** 
     * Initialize a queue with the given name and target queue.  The target 
     * queue will receive flush() and runAfter() calls forwarded along.
     */
    QueueImpl(String name, QueueBase target) {
        super(name, target, false /* non-concurrent */);
    }

    QueueImpl(String name, QueueBase target, boolean concurrent) {
        super(name, target, concurrent);
    }

    // **********************************************************************
    // SYNCHRONOUS METHODS
    //

    @Override protected void runSync(Runnable runnable) 
        throws CancellationException
    {
        // This is a no-op marker. On a serial queue it runs only after every task queued before it
        // has finished.
        final Task task = new Task(this, NULL_RUNNABLE);

        synchronized (this) {
            ready.add(task);
            refresh();
        }

        // When syncFlush is set, each queue up the target chain is also flushed with the marker.
        if (syncFlush) {
            QueueBase queue = target;
            while (queue != null) {
                queue.flush(task);
                queue = queue.target;
            }
        }

        // wait until the marker task has run on the queue.
        while (!task.isDone()) {
            try {
                task.get();
            } catch (CancellationException ex) {
                throw ex;
            } catch (Exception ex) {}
        }

        // The marker is still the active task here, so a serial queue starts nothing else while
        // the runnable executes. This class's wrapRunnable always returns false, so
        // wrapNextRunnable receives it.
        if (!wrapRunnable(runnable)) wrapNextRunnable(runnable);
        // This must come after the runnable: it frees the active slot held by the marker and
        // starts the next ready task.
        cleanupTask(task);
    }


   // **********************************************************************
    // ASYNCHRONOUS METHODS
    //

    @Override protected Future<Void> runAsync(Runnable runnable) {
        Task task;

        if (runnable instanceof Task) {
            task = (Task) runnable;
        } else {
            // create a task that will cleanup queue when finished...
            task = new Task(this, runnable) {
                // Finishing frees the active slot and starts the next ready task.
                @Override protected void done() {
                    owner.cleanupTask(this);
                }
            };
        }

        synchronized(this) {
            ready.add(task);
            refresh();  // tell subclasses to activate new tasks
        }

        // we prefer to return the actual run task so that calls to
        // cancel() will fall through to their proper behavior...
        return task;
    }

    @Override protected Future<Void> runAfter(Runnable runnable, long delay) {
        Task task;

        if (runnable instanceof Task) {
            task = (Task) runnable;
        } else {
            // create a task that will cleanup queue when finished...
            task = new Task(this, runnable) {
                @Override protected void done() {
                    owner.cleanupTask(this);
                }
            };
        }

        // will only be run after delay...
        if (target != null) target.runAfter(task, delay);

        // return the Task so that calls to cancel() will be called on it
        // directly...
        return task;
    }

    // **********************************************************************
    // INTERNAL SUPPORT
    //

    /** called when a task becomes active to perform the asynchronous call 
        of the task */
    protected boolean onActive(final Task task) {
        if (target != null) target.runAsync(task);
        return true;
    }

    @Override protected void cleanupTask(final Runnable runnable) {
        // clear the active task and refresh to make sure we start
        // a new task if possible...
        synchronized(this) { if (active == runnable) active = null; }
        refresh();
    }

    /** starts ready tasks: all of them on a concurrent queue, at most one
        at a time otherwise.  A task that onActive() rejects is put back
        at the front of the ready queue. */
    private synchronized void refresh() {

        // concurrent queue pulls off all jobs and immediately starts them
        // up.  useful when this queue is really just acting as a target
        // for activity on another scheduler
        if (concurrent) {
            while (ready.size() > 0) {
                final Task task = ready.remove();
                // Tasks that are already done, such as cancelled ones, are dropped instead of
                // started.
                if (task.isDone()) continue;
                active = task;
                if (!onActive(task)) { 
                    active = null;
                    // A rejected task goes back to the head to keep its order, and waits for the
                    // next refresh().
                    ready.addFirst(task);
                    break;
                }
            }

        } else {
            // serial queue pulls off one active task at a time 
            if ((active != null) || ready.size() <= 0) return;
            final Task task = ready.remove();
            // A task that is already done, such as a cancelled one, is dropped and the next one
            // is tried.
            if (task.isDone()) { refresh(); return; }

            active = task;
            if (!onActive(task)) { 
                active = null;
                ready.addFirst(task);
            }
        }
    }

    @Override
    protected boolean wrapRunnable(final Runnable runnable) {
        return false;
    }

}
