/*
 * Drives the VRM ad flow. prepareTasks fetches the VRM response and hands the parsed groups of
 * tasks to every registered callback, launch resolves one task, and a Timer raises soft and hard
 * timeout events. A task resolves either from inline VAST XML on its source or by fetching its
 * URL. Wrapper ads are followed through further fetches, and each result is merged into the task's
 * ad. Every AsyncTask started is kept in tasks so that cancel() can stop them all, along with the
 * timer.
 */
package com.garrobex.mobile.sdk.player.advertisement.vrm;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garrobex.mobile.sdk.player.advertisement.AdServices;
import com.garrobex.mobile.sdk.player.advertisement.VastParser;
import com.garrobex.mobile.sdk.player.advertisement.utils.Task;
import com.garrobex.mobile.sdk.player.advertisement.utils.Timer;
import com.garrobex.mobile.sdk.player.http.network.DataFetcher;

import java.util.HashSet;
import java.util.List;

public class VrmAdServices extends AdServices<VrmAd, VrmSource> {

    @NonNull
    private final String url;

    @Nullable
    private final String userAgent;

    @NonNull
    private final Timer timer;

    /**
     * Grows with every fetch and is emptied only by cancel().
     */
    @NonNull
    private final HashSet<AsyncTask<String, Void, byte[]>> tasks = new HashSet<>();

    public VrmAdServices(@NonNull final String url, @Nullable String userAgent, long softTimeout, long timeout, @NonNull Handler handler) {
        this.timeout = timeout;
        this.url = url;
        this.userAgent = userAgent;

        // The hard timeout is the stored timeout, and the Timer constructor rejects a softTimeout
        // larger than it.
        this.timer = new Timer(softTimeout, timeout, handler);

        timer.setCallback(new Timer.Callback() {
            @Override
            public void onSoftTimeoutReached() {
                for (Callback<VrmAd, VrmSource> callback : callbacks) {
                    callback.onSoftTimeoutReached();
                }
            }

            @Override
            public void onHardTimeoutReached() {
                for (Callback<VrmAd, VrmSource> callback : callbacks) {
                    callback.onHardTimeoutReached();
                }
            }
        });
    }

    @Override
    public void prepareTasks() {
        tasks.add(
                DataFetcher.fetch(url, userAgent, new DataFetcher.Listener() {
                    @Override
                    public void success(@NonNull byte[] data) {
                        VrmParser.parse(data, new VrmParser.Listener() {
                            @Override
                            public void success(@NonNull List<List<Task<VrmAd, VrmSource>>> taskLists, @Nullable String txid, @Nullable String slot) {
                                for (Callback<VrmAd, VrmSource> callback : callbacks) {
                                    callback.onTasksReady(taskLists, txid, slot);
                                }
                            }

                            // A malformed VRM response and a failed download both reach callbacks
                            // as null task lists, so the two cases look the same.
                            @Override
                            public void error(@NonNull Exception e) {
                                for (Callback<VrmAd, VrmSource> callback : callbacks) {
                                    callback.onTasksReady(null, null, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void error(@NonNull Exception e) {
                        for (Callback<VrmAd, VrmSource> callback : callbacks) {
                            callback.onTasksReady(null, null, null);
                        }
                    }
                })
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public void launch(@NonNull final Task<VrmAd, VrmSource> task) {
        // Callbacks hear of the launch before any result, even when the inline XML below finishes
        // synchronously.
        for (Callback<VrmAd, VrmSource> callback : callbacks) {
            callback.onTaskLaunched(task);
        }

        // Inline XML takes priority; the URL is fetched only when the XML is null or empty.
        if (TextUtils.isEmpty(task.getSource().getXml())) {
            addFetchTask(task, task.getSource().getUrl());
        } else {
            // Inline XML is parsed on the calling thread, and the time measured covers only that
            // parse.
            long time = System.currentTimeMillis();

            try {
                // A null parse result goes to onComplete, which finishes the task with no ad
                // rather than with an error.
                onComplete(task, VastParser.parse(task.getSource().getXml()), System.currentTimeMillis() - time);
            } catch (Exception e) {
                onError(task, e, System.currentTimeMillis() - time);
            }
        }
    }

    private void addFetchTask(@NonNull final Task<VrmAd, VrmSource> task, @Nullable String url) {
        VrmAdFetcher.Listener listener = new VrmAdFetcher.Listener() {
            @Override
            public void complete(@NonNull VrmAd vrmAd, long time) {
                onComplete(task, vrmAd, time);
            }

            @Override
            public void error(@NonNull Exception e, long time) {
                onError(task, e, time);
            }
        };

        tasks.add(VrmAdFetcher.getAdTask(url, userAgent, listener));
    }

    private void onError(@NonNull Task<VrmAd, VrmSource> task, @NonNull Exception e, long time) {
        // Discards any ad merged on earlier hops, so a failure partway through a chain leaves the
        // task without an ad.
        task.setAd(null);
        task.setError(e);
        // Replaces the total, so time spent on earlier hops is not kept here.
        task.setTime(time);
        task.complete();

        for (Callback<VrmAd, VrmSource> callback : callbacks) {
            callback.onTaskFinished(task);
        }
    }

    private void onComplete(@NonNull final Task<VrmAd, VrmSource> task, @Nullable VrmAd vrmAd, long time) {
        // With a chain of wrappers, the first and second responses each start a fetch and the
        // third stops at hops 3, so at most three responses are merged into one task.
        task.incHops();

        VrmAd prevVrmAd = task.getAd();

        if (prevVrmAd == null) {
            task.setAd(vrmAd);

            if (vrmAd != null) {
                // Only the first ad in a chain receives the task's source; merge() carries it on
                // to later results.
                vrmAd.setVrmSource(task.getSource());
            }
        } else {
            // merge returns a new object, so the task's ad is replaced, not modified; a null vrmAd
            // keeps prevVrmAd.
            task.setAd(prevVrmAd.merge(vrmAd));
        }

        task.setTime(task.getTime() + time);

        // Follow VAST wrapper redirects, up to 3 hops
        if (vrmAd != null && vrmAd.vastAdTagURI != null && task.getHops() < 3) {
            addFetchTask(task, vrmAd.vastAdTagURI);
        } else {
            // Also reached when the hop limit ends a chain that still points at a wrapper. The
            // task then finishes with an ad that has vastAdTagURI set and no video URL.
            task.complete();

            for (Callback<VrmAd, VrmSource> callback : callbacks) {
                callback.onTaskFinished(task);
            }
        }
    }

    @Override
    public void startTimer() {
        timer.start();
    }

    @Override
    public void cancel() {
        for (AsyncTask<String, Void, byte[]> task : tasks) {
            // Passing true lets AsyncTask interrupt fetches whose worker threads are already
            // running.
            task.cancel(true);
        }

        tasks.clear();

        // Removes pending timeout events so no soft or hard callback fires after cancellation.
        timer.reset();
    }
}
