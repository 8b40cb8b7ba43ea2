/*
 * Checks that MemoryBuffer.flushToDisk completes its callback even when nothing is buffered. The
 * latch needs both calls to complete, and the 5 s timeout fails the test if either flush never
 * reports back.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.uda.yi13n.internal.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MemoryBufferTest {

    @Test(timeout = 5000)
    public void flushesOfAnEmptyBufferCompleteTheirCallbacks() throws Exception {
        MemoryBuffer buffer = new MemoryBuffer(new ExecutorQueue("test", 8), null, new Properties());
        final CountDownLatch done = new CountDownLatch(2);
        Callback.FlushCallback callback = new Callback.FlushCallback() {
            @Override
            public void onCompleted(int resultCode) {
                done.countDown();
            }
        };
        buffer.flushToDisk(callback);
        // Issued right after the first flush, so it may arrive while the first is still queued.
        buffer.flushToDisk(callback);
        done.await();
    }
}
