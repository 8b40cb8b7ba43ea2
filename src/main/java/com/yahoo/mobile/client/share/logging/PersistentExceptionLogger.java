/*
 * Saves an exception's stack trace to a named file in the app's private files directory, and later
 * reads that file back once and deletes it. A single lazily created instance holds the application
 * context and a single-thread executor. Writes and reads are both queued on that executor, so they
 * run one at a time in submission order, and a read submitted after a write sees the written file.
 * Read results reach callers only through IReadFileListener, which is called on the executor
 * thread.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yahoo.mobile.client.share.util.NamedThreadFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class for writing and reading exception logs to file.
 */
public class PersistentExceptionLogger {
    private static final String TAG = "PersistentExceptionLogger";
    private Context mAppContext;
    /**
     * Volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile PersistentExceptionLogger sInstance;
    /**
     * One worker thread means every submitted write or read finishes before the next one starts.
     */
    private ExecutorService mSerializedExecutor = Executors
            .newSingleThreadExecutor(new NamedThreadFactory("PersistentExceptionLogger_serial_threadpool"));

    public interface IReadFileListener {
        void onContentRead(String result);
    }

    private PersistentExceptionLogger(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold a shorter-lived
        // context such as an activity.
        this.mAppContext = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static PersistentExceptionLogger getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PersistentExceptionLogger.class) {
                if (sInstance == null) {
                    sInstance = new PersistentExceptionLogger(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes an exception to a file.
     *
     * @param logFileName the name of the file to be written to (persisted in application's file directory)
     * @param innerException the exception to be written to file
     */
    public void writeExceptionToFile(@NonNull final String logFileName,
                                      @NonNull final Exception innerException) {
        mSerializedExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileWriter writer = null;
                File errorFile = new File(mAppContext.getFilesDir(), logFileName);
                try {
                    // Append mode is false, so each write replaces the file and it holds only the
                    // latest exception.
                    writer = new FileWriter(errorFile, false);
                    PrintWriter printWriter = new PrintWriter(writer);
                    innerException.printStackTrace(printWriter);
                } catch (IOException e) {
                    Log.e(TAG, "writeExceptionToFile : error writing stack trace to file", e);
                } finally {
                    if (writer != null) {
                        try {
                            // Flushing before close pushes the printed trace to disk; the
                            // PrintWriter itself is never closed, only the FileWriter under it.
                            writer.flush();
                            writer.close();
                        } catch (IOException e) {
                            Log.e(TAG, "writeExceptionToFile : error closing the writer", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads a file and report. It will delete the file after reading.
     *
     * @param logFileName the name of the file to be read (persisted in application's file directory)
     * @param listener the listener interface for supplying the read result
     */
    public void readExceptionFromFile(@NonNull final String logFileName,
                                       @NonNull final IReadFileListener listener) {
        mSerializedExecutor.submit(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                File errorFile = new File(mAppContext.getFilesDir(), logFileName);

                if (!errorFile.exists()) {
                    Log.e(TAG, "readExceptionFromFile : no file to report or already reported");
                    // A missing file gives null, while an existing empty file gives an empty
                    // string.
                    listener.onContentRead(null);
                    return;
                }

                BufferedReader reader = null;
                try {
                    FileReader fileReader = new FileReader(errorFile);
                    reader = new BufferedReader(fileReader);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is re-terminated with "\n", so non-empty output always ends
                        // with a newline; an IOException mid-read leaves only the lines read so
                        // far.
                        stringBuilder.append(line).append("\n");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "readExceptionFromFile : error reading the reader", e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        // The file is deleted even after a read error, so a stored trace is
                        // reported at most once.
                        if (errorFile != null && errorFile.exists()) {
                            errorFile.delete();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "readExceptionFromFile : error closing the reader", e);
                    }
                }
                // Runs on the executor thread, not the caller's thread.
                listener.onContentRead(stringBuilder.toString());
            }
        });
    }
}
