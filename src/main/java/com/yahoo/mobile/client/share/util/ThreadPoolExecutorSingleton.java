package com.yahoo.mobile.client.share.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for short background work; threads are made on demand and end after a minute
 * idle.
 */
public class ThreadPoolExecutorSingleton {
    private static final ThreadPoolExecutor INSTANCE = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new NamedThreadFactory("ThreadPoolExecutorSingleton"));

    public static ThreadPoolExecutor getInstance() {
        return INSTANCE;
    }
}
