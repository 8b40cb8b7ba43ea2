package com.yahoo.mobile.client.share.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Basic logger interface.
 * <br/>
 * NOTES: Uses a static variable to indicate logging level. Anything less than that logging
 * level will be disregarded. This can be modified via .aar settings or via code manually
 * by App if it wants to override the .aar setting
 */
public class Log {

    /** Log channels */
    public static final int ALL     = 0;
    /**
     * Values match the android.util.Log priorities, so output() can pass an unknown level straight
     * to android.util.Log.println. A message is kept when sLogLevel <= its level, so ALL (0) keeps
     * everything.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;
    public static final int ASSERT  = 7;

    /**
     * Log level. A log will be ignored if its level is less than log level.
     */
    public static int sLogLevel = WARN;
    /** Whether file logging is enabled. */
    private static boolean sFileLoggingEnabled;
    /** Private sLogFile object upon which file logs will be written. */
    private static volatile FileHandler sLogFile;
    /** Directory where logs are stored. */
    private static File sLogFileDirectory;
    /** Max size of log file in bytes. */
    private static int sLogFileSize = 250000;
    /**
     * Buffer used internally to store logs in memory.
     */
    private static LoggingFIFOBuffer sLogBuffer;
    /** Flag indicating whether or not to append to log file */
    private static boolean mAppend = true;
    /** Flag telling STDERR/LOGCAT to print out thread info vs. not */
    private static boolean sShowThreadInfo;
    /** Lock for any file IO. Will only allow one log write to occur at a time. */
    private static Object FILE_LOGGING = new Object();
    /** Log file extension. */
    public static final String LOG_FILE_EXTENSION = ".log";
    /**
     * FileHandler keeps a lock file named after its pattern plus this suffix. output() deletes it
     * when opening fails, so the next call can try again.
     */
    private static final String LOCK_FILE_EXTENSION = ".lck";
    /** Log file FileHandler params */
    private static final int MAX_LOGS = 1;
    /**
     * Used as the log file base name until Initialize replaces it with the package name.
     */
    private static String sAppId = "com.yahoo.yapps.log";
    /** Application context. */
    private static Context sAppContext;
    /** Preferences key which is to be used to access Shared Preferences and modify enableLogging value */
    public static final String PREFS_ID_DEBUG_LOGS = "pref_DebugLogs";

    /** Preferences listener which will listen to any changes in shared prefs */
    private static final SharedPreferences.OnSharedPreferenceChangeListener PREFS_LISTENER =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                        // Only the debug-logs key changes the level; other keys in the same file
                        // are ignored.
                        if (!Util.isEmpty(key) && PREFS_ID_DEBUG_LOGS.equals(key) && sharedPreferences != null) {
                            initLogLevelFromSharedPrefs(sharedPreferences);
                            if (sLogLevel <= Log.DEBUG) {
                                Log.d(TAG, "NEW LOG LEVEL = " + sLogLevel);
                            }
                        }
                    }
                };

    /**
     * Sets static log level from shared pref
     * @param prefs
     */
    private static void initLogLevelFromSharedPrefs(SharedPreferences prefs) {
        // The preference is stored as a string. A missing key reads as "false", which falls back
        // to the DEBUG_LEVEL resource.
        refreshStaticLogLevel(prefs.getString(PREFS_ID_DEBUG_LOGS, Boolean.toString(false)));
    }

    /**
     * Refresh static log level with new logging level based on String argument logLevel AKA debugLevel
     * @param logLevel
     */
    private static void refreshStaticLogLevel(String logLevel) {
        // Only a case-insensitive "true" enables DEBUG; any other text, including null, takes the
        // resource path.
        boolean enableLogging = Boolean.valueOf(logLevel);
        if(enableLogging) {
            sLogLevel = Log.DEBUG;
        } else {
            // Set loggging level
            Resources res = sAppContext.getResources();
            if (res != null) {
                sLogLevel = res.getInteger(R.integer.DEBUG_LEVEL);
            }
        }
    }

    /**
     * Name of this class.
     */
    private static final String TAG = "Log";


    /**
     * Call once, early, with any Context; only its application context is kept. Each call wraps
     * the current default uncaught-exception handler again.
     */
    public static void Initialize(Context context) {
        sAppContext = context.getApplicationContext();
        // Set app id
        sAppId = sAppContext.getPackageName();

        // Set buffer size, log level, and file logging bit.
        Resources res = sAppContext.getResources();
        if (res != null) {
            // LOG_FILE_MAX_SIZE sizes both the in-memory buffer and the file limit. The buffer
            // clamps it: below 1 KB becomes 256 KB, and 1 MB or more becomes 1 MB.
            sLogBuffer = new LoggingFIFOBuffer(res.getInteger(R.integer.LOG_FILE_MAX_SIZE));
            sLogLevel = res.getInteger(R.integer.DEBUG_LEVEL);
            sFileLoggingEnabled = res.getBoolean(R.bool.FILE_LOGGING_ENABLED);
            sLogFileSize = res.getInteger(R.integer.LOG_FILE_MAX_SIZE);
        } else {
            // Set defaults
            sLogBuffer = new LoggingFIFOBuffer(sLogFileSize);
            sLogLevel = ERROR;
        }

        // Read the preference on a background thread and keep a static LogLevel
        // value that will be updated whenever the preference changes.
        ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
            // Runs after Initialize returns, so a stored "true" preference raises the level to
            // DEBUG only after the resource level has been in effect.
            @Override
            public void run() {
                // Get access to shared preference so that we can enable/disable logging at run-time
                SharedPreferences sp = sAppContext.getSharedPreferences(Util.getSharedPrefsId(sAppContext), Context.MODE_PRIVATE);
                if (sp != null) {
                    // SharedPreferences holds listeners only weakly. PREFS_LISTENER is a static
                    // final field, so it stays reachable and keeps receiving changes.
                    sp.registerOnSharedPreferenceChangeListener(PREFS_LISTENER);

                    // initialize logging level based on what's stored on sharedprefs
                    initLogLevelFromSharedPrefs(sp);
                }
            }
        });

        // Set up globalized handler so that any uncaught exceptions thrown from a thread are properly logged
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        // Uses wtf so the crash is recorded whatever sLogLevel is. The tag is
                        // "threadName-threadId".
                        Log.wtf(t.getName() + "-" + t.getId(), "UNCAUGHT EXCEPTION", e);
                        // Always invoke old handler
                        oldHandler.uncaughtException(t, e);
                    }
                });

        // Guard keeps the string concatenation from running when DEBUG is off.
        if (sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "Initialize: sLogLevel=" + sLogLevel);
        }
    }

    /**
     * Get method for Log Level.
     *
     * @return Log Level.
     */
    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * Set method for Log Level
     *
     * @param logLevel Log Level
     */
    public static void setLogLevel(int logLevel) {
        // No range check. A later change to the debug-logs preference overwrites this value.
        Log.sLogLevel = logLevel;
    }

    /**
     * Toggles whether thread info is displayed or not.
     */
    public static void showThreadInfo(boolean show) {
        // Affects only logcat text and deprecated varargs messages; the file line and the memory
        // buffer entry are built without it.
        sShowThreadInfo = show;
    }

    /**
     * Initialize logging to file in the app's files directory.
     *
     * @param context Application context.
     */
    public static void initFileLogging(Context context) {
        // Determine log file directory.
        if (context != null && sLogFileDirectory == null) {
            // Only the first non-null context sets the directory. Files are written only if
            // FILE_LOGGING_ENABLED was also true at Initialize.
            sLogFileDirectory = context.getFilesDir();
        }
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= VERBOSE) {
            output(VERBOSE, tag, msg);
        }
    }

    public static LoggingFIFOBuffer getLogBuffer() {
        return sLogBuffer;
    }

    public static File getLogFileDirectory() {
        return sLogFileDirectory;
    }

    /**
     * Checked here as well so the stack trace string is not built when the level is off.
     */
    public static void v(String tag, Throwable tr) {
        if (sLogLevel <= VERBOSE) {
            v(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sLogLevel <= VERBOSE) {
            v(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= DEBUG) {
            output(DEBUG, tag, msg);
        }
    }

    public static void d(String tag, Throwable tr) {
        if (sLogLevel <= DEBUG) {
            d(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLogLevel <= DEBUG) {
            d(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= INFO) {
            output(INFO, tag, msg);
        }
    }

    public static void i(String tag, Throwable tr) {
        if (sLogLevel <= INFO) {
            i(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (sLogLevel <= INFO) {
            i(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= WARN) {
            output(WARN, tag, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (sLogLevel <= WARN) {
            w(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLogLevel <= WARN) {
            w(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= ERROR) {
            output(ERROR, tag, msg);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (sLogLevel <= ERROR) {
            e(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= ERROR) {
            e(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * Bypasses sLogLevel and reaches logcat as an ERROR entry, not through android.util.Log.wtf.
     */
    public static void wtf(String tag, String msg) {
        // ALWAYS log
        output(ERROR, tag, msg);
    }

    public static void wtf(String tag, Throwable tr) {
        // ALWAYS log
        wtf(tag, android.util.Log.getStackTraceString(tr));
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        // ALWAYS log
        wtf(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * No level check; the priority goes through unchanged and the android.util.Log result is
     * returned.
     */
    public static int println(int priority, String tag, String msg) {
        return output(priority, tag, msg);
    }

    // @Deprecated Methods ------------------------------------------------------------

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg) instead
     */
    @Deprecated
    public static void d(String tag, Object... objects) {
        if (sLogLevel <= DEBUG) {
            d(tag, buildString(objects));
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg, Throwable tr) instead
     */
    @Deprecated
    public static void d(String tag, Throwable tr, Object... objects) {
        if (sLogLevel <= DEBUG) {
            d(tag, buildString(objects), tr);
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg) instead
     */
    @Deprecated
    public static void i(String tag, Object... objects) {
        if (sLogLevel <= INFO) {
            i(tag, buildString(objects));
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg, Throwable tr) instead
     */
    @Deprecated
    public static void i(String tag, Throwable tr, Object... objects) {
        if (sLogLevel <= INFO) {
            i(tag, buildString(objects), tr);
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg) instead
     */
    @Deprecated
    public static void e(String tag, Object... objects) {
        if (sLogLevel <= ERROR) {
            e(tag, buildString(objects));
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg, Throwable tr) instead
     */
    @Deprecated
    public static void e(String tag, Throwable tr, Object... objects) {
        if (sLogLevel <= ERROR) {
            e(tag, buildString(objects), tr);
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg) instead
     */
    @Deprecated
    public static void v(String tag, Object... objects) {
        if (sLogLevel <= VERBOSE) {
            v(tag, buildString(objects));
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg, Throwable tr) instead
     */
    @Deprecated
    public static void v(String tag, Throwable tr, Object... objects) {
        if (sLogLevel <= VERBOSE) {
            v(tag, buildString(objects), tr);
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg) instead
     */
    @Deprecated
    public static void w(String tag, Object... objects) {
        if (sLogLevel <= WARN) {
            w(tag, buildString(objects));
        }
    }

    /**
     * Escape hatch
     *
     * @deprecated use (String tag, String msg, Throwable tr) instead
     */
    @Deprecated
    public static void w(String tag, Throwable tr, Object... objects) {
        if (sLogLevel <= WARN) {
            w(tag, buildString(objects), tr);
        }
    }

    public static String getStackTraceString(Throwable e) {
        return android.util.Log.getStackTraceString(e);
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * Escape hatch
     *
     * @deprecated use (int priority, String tag, String msg) instead
     */
    @Deprecated
    public static int println(int priority, String tag, Object... objects) {
        return println(priority, tag, buildString(objects));
    }

    /**
     * Elements are joined with no separator; a null element becomes "null". A null array yields
     * only the thread prefix, or "".
     */
    private static String buildString(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        if (sShowThreadInfo) {
            sb.append(Thread.currentThread().getId())
                    .append(',')
                    .append(Thread.currentThread().getName())
                    .append(' ');
        }
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                sb.append(objects[i] != null ? objects[i].toString() : "null");
            }
        }
        return sb.toString();
    }

    /**
     * msg must be non-null (msg.length()). The memory buffer and file get the raw msg; only logcat
     * gets the thread prefix. Returns what android.util.Log returns.
     */
    private static int output(int logLevel, String tag, String msg) {
        inMemoryLogging(logLevel, tag, msg);
        final StringBuilder builder = new StringBuilder(20 + msg.length());
        if (sShowThreadInfo) {
            builder.append(Thread.currentThread().getId())
                    .append(',')
                    .append(Thread.currentThread().getName())
                    .append(' ');
        }
        builder.append(msg);

        // Determine whether to write logs to external file.
        if (sFileLoggingEnabled && sLogFileDirectory != null) {
            // Sync log file logging.
            synchronized (FILE_LOGGING) {
                // Open log file.
                if (sLogFile == null) {
                    // The file is opened lazily under FILE_LOGGING, so only one caller creates it.
                    // With one generation and sLogFileSize as the limit, the file is rotated onto
                    // itself once it is full.
                    try {
                        sLogFile = new FileHandler(
                                sLogFileDirectory.getAbsolutePath() + File.separatorChar + sAppId + LOG_FILE_EXTENSION,
                                sLogFileSize,
                                MAX_LOGS,
                                mAppend);
                        sLogFile.setLevel(java.util.logging.Level.ALL);
                        sLogFile.setFormatter(new LogTimestampFormatter());
                    } catch (IOException e) {
                        android.util.Log.e(TAG, "Failed to create log output file", e);
                        String path = (new StringBuilder(sLogFileDirectory.getAbsolutePath()))
                                .append(File.separatorChar)
                                .append(sAppId)
                                .append(LOG_FILE_EXTENSION)
                                .append(LOCK_FILE_EXTENSION)
                                .toString();
                        File lckFile = new File(path);
                        if (lckFile != null) {
                            lckFile.delete();
                        }
                        // Left null so the next log call retries opening instead of giving up.
                        sLogFile = null;
                    }
                }

                // Write log.
                if (sLogFile != null) {
                    String logString =
                            new StringBuilder()
                                    .append(getLogLevelChar(logLevel))
                                    .append('/')
                                    .append(tag)
                                    .append(": ")
                                    .append(msg)
                                    .toString();
                    // The handler level is ALL, so a record at Level.ALL always passes its filter.
                    // Flushing each record keeps the file current if the process dies.
                    sLogFile.publish(new LogRecord(Level.ALL, logString));
                    sLogFile.flush();
                }
            }
        }

        // Output to STDOUT/STDERR.
        msg = builder.toString();

        // ASSERT and any other value go through println in the default branch.
        switch (logLevel) {
            case DEBUG:
                return android.util.Log.d(tag, msg);

            case VERBOSE:
                return android.util.Log.v(tag, msg);

            case INFO:
                return android.util.Log.i(tag, msg);

            case WARN:
                return android.util.Log.w(tag, msg);

            case ERROR:
                return android.util.Log.e(tag, msg);

            default:
                return android.util.Log.println(logLevel, tag, msg);
        }
    }

    // Handle logging in memory
    private static void inMemoryLogging(int logLevel, String tag, String message) {
        if (sLogBuffer != null) {
            sLogBuffer.addLogRecord(System.currentTimeMillis(), getLogLevelChar(logLevel), tag, message);
        }
    }

    /**
     * ASSERT and unknown levels both map to 'N'.
     */
    private static char getLogLevelChar(int logLevel) {
        char retChar = 0;
        switch (logLevel) {
            case DEBUG:
                retChar = 'D';
                break;
            case VERBOSE:
                retChar = 'V';
                break;
            case INFO:
                retChar = 'I';
                break;
            case WARN:
                retChar = 'W';
                break;
            case ERROR:
                retChar = 'E';
                break;
            default:
                retChar = 'N';
                break;
        }
        return retChar;
    }


    /**
     * Formatter for timestamping log statements.
     */
    protected static class LogTimestampFormatter extends Formatter {

        /**
         * SimpleDateFormat keeps internal state. It is only reached through publish inside the
         * FILE_LOGGING block, so calls do not overlap.
         */
        private SimpleDateFormat dateFormatter =
                new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");

        @Override
        public String format(LogRecord record) {
            // File line shape: "[threadId]date:L/tag: message" followed by a newline.
            return (new StringBuilder(50))
                    .append('[')
                    .append(record.getThreadID())
                    .append(']')
                    .append(dateFormatter.format(new Date(record.getMillis())))
                    .append(':')
                    .append(record.getMessage())
                    .append('\n')
                    .toString();
        }
    }
}
