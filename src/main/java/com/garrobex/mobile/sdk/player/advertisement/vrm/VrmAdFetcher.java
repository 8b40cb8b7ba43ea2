/*
 * Downloads one VAST document on a shared thread pool and reports either the parsed ad or a
 * failure to a Listener, along with the elapsed milliseconds. getAdTask starts the download itself
 * and returns the running AsyncTask so the caller can cancel it.
 */
package com.garrobex.mobile.sdk.player.advertisement.vrm;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.advertisement.VastParser;
import com.garrobex.mobile.sdk.player.http.network.DataFetcher;
import com.garrobex.mobile.sdk.player.model.EmptyDataException;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

public class VrmAdFetcher {
    /**
     * Used for both timeout arguments of DataFetcher.Task.
     */
    public static final int TIMEOUT = 500;

    public interface Listener {
        void complete(@NonNull VrmAd ad, long time);

        void error(@NonNull Exception e, long time);
    }

    @NonNull
    private static Executor executor = new ThreadPoolExecutor(10, 20, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @SuppressWarnings("unchecked")
    public static AsyncTask<String, Void, byte[]> getAdTask(@Nullable String url, @Nullable final String userAgent, @NonNull final Listener listener) {
        final AsyncTask<String, Void, byte[]> task = new DataFetcher.Task(new DataFetcher.Listener() {
            // Captured when the listener is built, just before execution, so the reported times
            // include queueing as well as the download and parse.
            long time = System.currentTimeMillis();

            @Override
            public void success(@NonNull byte[] data) {
                try {
                    VrmAd ad = VastParser.parse(new String(data));

                    // A parse that yields no ad counts as an error, so complete() always receives
                    // a non-null ad.
                    if (ad == null) {
                        throw new EmptyDataException();
                    }

                    listener.complete(ad, System.currentTimeMillis() - time);
                } catch (EmptyDataException | XmlPullParserException | IOException e) {
                    listener.error(e, System.currentTimeMillis() - time);
                }
            }

            @Override
            public void error(@NonNull Exception e) {
                listener.error(e, System.currentTimeMillis() - time);
            }
        }, userAgent, TIMEOUT, TIMEOUT);

        // Runs on the custom pool rather than the default serial executor of AsyncTask, so several
        // fetches can run at once.
        task.executeOnExecutor(executor, url);

        return task;
    }
}
