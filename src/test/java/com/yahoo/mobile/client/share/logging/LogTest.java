/*
 * Tests the share Log class: the error record reaches the in-memory buffer and the debug record
 * does not, and after file logging starts, records also go to a file named after the package. It
 * also checks that LoggingFIFOBuffer drops the oldest records when full, and that
 * PersistentExceptionLogger hands a written exception to its listener once, then reports null.
 */
package com.yahoo.mobile.client.share.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logWritesToTheBufferAndOnceInitializedToItsFile() throws Exception {
        // The buffer is static to Log and may hold other records, so the checks below use contains
        // rather than equality.
        Log.Initialize(app);
        Log.e("LogTest", "kept");
        Log.d("LogTest", "below the level");
        String logs = Log.getLogBuffer().readLogs();
        assertTrue(logs, logs.contains("E/LogTest: kept\n"));
        assertFalse(logs.contains("below the level"));

        Log.initFileLogging(app);
        Log.w("LogTest", "to the file");
        // The file sits in getLogFileDirectory and is named after the package name plus
        // LOG_FILE_EXTENSION.
        File file = new File(Log.getLogFileDirectory(), app.getPackageName() + Log.LOG_FILE_EXTENSION);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("W/LogTest: to the file"));
    }

    @Test
    public void fullBufferDropsTheOldestRecords() {
        // 100 records overflow MIN_LOG_SIZE. The first remaining line must still be a whole
        // record, so the buffer drops whole records, not a byte prefix.
        LoggingFIFOBuffer buffer = new LoggingFIFOBuffer(LoggingFIFOBuffer.MIN_LOG_SIZE);
        for (int i = 0; i < 100; i++) {
            buffer.addLogRecord(i, 'I', "tag", "record " + i + ";");
        }
        String logs = buffer.readLogs();
        assertFalse(logs.contains("record 0;"));
        assertTrue(logs.endsWith("I/tag: record 99;\n"));
        assertTrue(logs.split("\n")[0].contains("I/tag: record "));
    }

    @Test
    public void exceptionIsWrittenReadBackAndThenGone() throws Exception {
        PersistentExceptionLogger logger = PersistentExceptionLogger.getInstance(app);
        final BlockingQueue<String> read = new ArrayBlockingQueue<>(2);
        PersistentExceptionLogger.IReadFileListener listener = new PersistentExceptionLogger.IReadFileListener() {
            @Override
            public void onContentRead(String result) {
                // Null is mapped to none because ArrayBlockingQueue refuses null elements.
                read.add(result == null ? "none" : result);
            }
        };
        logger.writeExceptionToFile("crash", new IllegalStateException("broken"));
        // Two reads: the first gets the trace and the second gets null, so a read removes the
        // stored exception. The poll order assumes results arrive in call order.
        logger.readExceptionFromFile("crash", listener);
        logger.readExceptionFromFile("crash", listener);
        assertTrue(read.poll(5, TimeUnit.SECONDS).startsWith("java.lang.IllegalStateException: broken\n"));
        assertEquals("none", read.poll(5, TimeUnit.SECONDS));
    }
}
