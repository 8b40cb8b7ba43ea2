/*
 * Static wrappers over android.util.Log with the same level methods and argument forms; each
 * forwards its tag, message and throwable only while YI13NImpl.sEnableConsoleLogging is true, and
 * otherwise does nothing.
 */
package com.yahoo.uda.yi13n.impl;

public class Logger {

    /**
     * Send a verbose log message.
     *
     * @param TAG The tag of the log message
     * @param msg The log message
     */
    public static void v(String TAG, String msg) {
        // The flag is read on every call, so turning console logging on or off takes effect from
        // the next message.
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.v(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.d(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.i(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.w(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.e(TAG, msg);
    }

    public static void wtf(String TAG, String msg) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.wtf(TAG, msg);
    }

    /**
     * Throwable-only form; like the others, it stays silent when console logging is off.
     */
    public static void wtf(String TAG, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.wtf(TAG, tr);
    }

    /**
     * The three-argument forms also pass the throwable, so Log prints its stack trace along with
     * the message.
     */
    public static void v(String TAG, String msg, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.v(TAG, msg, tr);
    }

    public static void d(String TAG, String msg, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.d(TAG, msg, tr);
    }

    public static void i(String TAG, String msg, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.i(TAG, msg, tr);
    }

    public static void w(String TAG, String msg, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.w(TAG, msg, tr);
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.e(TAG, msg, tr);
    }

    public static void wtf(String TAG, String msg, Throwable tr) {
        if (YI13NImpl.sEnableConsoleLogging)
            android.util.Log.wtf(TAG, msg, tr);
    }


}
