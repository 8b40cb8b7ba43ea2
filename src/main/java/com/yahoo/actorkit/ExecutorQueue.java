package com.yahoo.actorkit;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Use this class for queues that run on an executor -- it behaves almost
 * exactly like a Queue, but will run tasks on an executor instead of
 * synchronously on the caller's thread.
 * It also provides the runAfter function which can delay execution in
 * a non-blocking manner.
 * <p>
 * To create an ExecutorQueue, you must either provide an executor or
 * pass in the number of threads you need.  In the later case, a 
 * ThreadPoolExecutor will be created for this queue.
 */
public class ExecutorQueue extends Queue {

    /**
     * One daemon Timer is shared by every ExecutorQueue, so all delays run on a single thread that
     * never keeps the JVM alive. Timer tasks must stay short.
     */
    private static Timer timer = new Timer("ExecutorQueue Global Timer", true);

    Executor executor;

    public ExecutorQueue(String name, int maxThreads) {
        super(name, null, true /* concurrent */);

        // This queue holds four tasks per thread; for example, maxThreads 16 gives 64. Threads
        // beyond the 8 core threads start only once it is full.
        ArrayBlockingQueue<Runnable> queue =
            new ArrayBlockingQueue<>(maxThreads * 4);

        // The core size is fixed at 8, so a maxThreads below 8 makes this constructor throw.
        executor = new ThreadPoolExecutor(
            8, maxThreads, 1000L, TimeUnit.MILLISECONDS, queue);
    }

    public ExecutorQueue(Executor executor, String name) {
        super(name, null, true /* concurrent */);
        this.executor = executor;
    }

    @Override
    public Future<Void> runAfter(Runnable runnable, long delay) {
        final QueueBase.Task task =
            runnable instanceof QueueBase.Task 
            ? (QueueBase.Task) runnable
            : new QueueBase.Task(this, runnable);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                task.owner.runAsync(task);
            }
        };
        task.setTimerTask(timerTask);
        // The delay is in milliseconds. The timer thread only re-queues the task, and the work
        // itself runs on the executor.
        timer.schedule(timerTask, delay);
        return task;
    }

    @Override 
    synchronized protected boolean onActive(final QueueBase.Task task) {
        try {
            executor.execute(task);
            return true;
        } catch (Exception e) {
            return false; // will be launched next time a task completes
        }
    }
}
