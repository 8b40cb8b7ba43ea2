/*
 * Runs one HTTP GET per fetch call on AsyncTask's shared thread pool. doInBackground opens the
 * connection with the given timeouts and an optional User-Agent, rejects statuses outside 2xx and
 * buffers the whole body. Any failure is stored in the task's error field and returned as a null
 * result. onPostExecute turns that null into a call to the listener's error method on the main
 * thread. The connection is disconnected on every path.
 */
package com.garrobex.mobile.sdk.player.http.network;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body of a URL with an HTTP GET in the background and reports it on the main thread.
 */
public class DataFetcher {
    /**
     * Connect and read timeout of fetch(), in milliseconds.
     */
    private static final int TIMEOUT = 5000;

    public interface Listener {
        void success(@NonNull byte[] data);

        void error(@NonNull Exception e);
    }

    @NonNull
    public static AsyncTask<String, Void, byte[]> fetch(@Nullable String url, @Nullable String userAgent, @NonNull Listener listener) {
        // executeOnExecutor with the thread pool lets several fetches run in parallel instead of
        // queuing them behind each other on AsyncTask's serial default executor.
        return new Task(listener, userAgent, TIMEOUT, TIMEOUT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Reports the body, or the error when the URL is null, the request fails or the status is not
     * 2xx. A cancelled task reports nothing.
     */
    public static class Task extends AsyncTask<String, Void, byte[]> {
        @NonNull
        private final Listener listener;

        @Nullable
        private final String userAgent;

        private final int connectTimeout;
        private final int readTimeout;

        @Nullable
        private Exception error;

        public Task(@NonNull Listener listener, @Nullable String userAgent, int connectTimeout, int readTimeout) {
            this.listener = listener;
            this.userAgent = userAgent;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        @Override
        protected byte[] doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                int code = connection.getResponseCode();
                // Example: a 304 or 404 becomes an IOException that names the status and the URL;
                // only 200 to 299 go on to read the body.
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + urls[0]);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Copies up to 4096 bytes per read until read returns -1 at the end of the
                    // stream; an empty body gives a zero-length array, which still counts as
                    // success.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return out.toByteArray();
            } catch (Exception e) {
                // doInBackground can only return the body, so the exception is kept in the field,
                // and null tells onPostExecute to report it.
                error = e;
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(byte[] data) {
            // Runs on the main thread after doInBackground returns, so the listener can touch
            // views.
            if (data != null) {
                listener.success(data);
            } else {
                listener.error(error);
            }
        }
    }
}
