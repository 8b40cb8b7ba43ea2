/*
 * Tests the ordering rules of Actor over an ExecutorQueue of 8 threads. Async tasks run in
 * submission order, runSync waits behind them, and a cancelled waiting task is skipped. runAfter
 * honours its delay, deferred queues hold work until resumed, and runSync called from inside the
 * actor runs inline. The shared order list is unsynchronized, and the test reads it only after
 * runSync or get has waited for the tasks that write to it.
 */
package com.yahoo.actorkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ActorTest {
    /**
     * Eight executor threads, so the ordering the tests see comes from the actor and not from a
     * single thread.
     */
    private final Actor actor = new Actor("test actor", new ExecutorQueue("test executor", 8));
    private final List<Integer> order = new ArrayList<>();

    private Runnable add(final int i) {
        return new Runnable() {
            @Override
            public void run() {
                order.add(i);
            }
        };
    }

    @Test
    public void runAsyncRunsInOrderAndRunSyncWaitsForThem() {
        // Queues 50 async tasks, then a synchronous 51st. If runSync returned before the queue
        // drained, order would be short or out of sequence.
        for (int i = 0; i < 50; i++) actor.runAsync(add(i));
        actor.runSync(add(50));
        for (int i = 0; i <= 50; i++) assertEquals(i, (int) order.get(i));
    }

    @Test(timeout = 5000)
    public void aCancelledWaitingTaskDoesNotHoldUpTheNext() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // Blocks the actor until release, so the next two tasks are still waiting when one of them
        // is cancelled.
        actor.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Future<Void> cancelled = actor.runAsync(add(1));
        Future<Void> next = actor.runAsync(add(2));
        // cancel(false) on a task that has not started. The 5-second test timeout catches an actor
        // that waits on it forever.
        cancelled.cancel(false);
        release.countDown();
        next.get();
        assertEquals("[2]", order.toString());
    }

    @Test
    public void runAfterRunsOnlyAfterTheDelay() throws Exception {
        // timed by the wall clock in whole milliseconds, the clock that runAfter's Timer keeps
        long start = System.currentTimeMillis();
        // get with a 5-second limit bounds the wait for the delayed task.
        actor.runAfter(add(1), 200).get(5, TimeUnit.SECONDS);
        assertTrue(System.currentTimeMillis() - start >= 200);
        assertEquals(1, order.size());
    }

    @Test
    public void deferredQueueHoldsTasksUntilResumed() throws Exception {
        Actor.DeferredQueue deferred = actor.createDeferredQueue("deferred");
        deferred.runAsync(add(1));
        deferred.runAsync(add(2));
        // The 100 ms pause gives the tasks time to run if the queue did not hold them.
        Thread.sleep(100);
        assertTrue(order.isEmpty());
        deferred.resume();
        // runSync on the resumed queue returns only after tasks 1 and 2 and its own task have run.
        deferred.runSync(add(3));
        assertEquals("[1, 2, 3]", order.toString());
        // the actor still runs its own tasks after the deferred ones
        actor.runSync(add(4));
        assertEquals(4, order.size());
    }

    @Test(timeout = 5000)
    public void runSyncFromInsideTheActorRunsInline() throws Exception {
        final Actor.DeferredQueue deferred = actor.createDeferredQueue("deferred");
        deferred.resume();
        actor.runAsync(new Runnable() {
            @Override
            public void run() {
                // From inside an actor task, runSync on the actor and on its deferred queue must
                // run inline. Waiting in the queue would block behind this very task, and the test
                // timeout would catch that.
                actor.runSync(add(1));
                deferred.runSync(add(2));
                order.add(3);
            }
        }).get();
        assertEquals("[1, 2, 3]", order.toString());
    }
}
