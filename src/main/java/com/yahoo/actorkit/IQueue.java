package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * The public calls of a queue.
 */
public interface IQueue {

    void runSync(Runnable runnable);

    Future<Void> runAsync(Runnable runnable);

    Future<Void> runAfter(Runnable runnable, long delay);
}
