package com.quatador.mobile.privacy;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's network and cache tasks off the main thread, one at a time in the order they
 * were handed in, so a client registered before a dashboard request is seen by it.
 */
class PrivacyThreadPoolUtil {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon thread never keeps the process alive on its own.
            Thread thread = new Thread(runnable, "privacy-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
