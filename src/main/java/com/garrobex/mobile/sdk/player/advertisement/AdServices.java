package com.garrobex.mobile.sdk.player.advertisement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.advertisement.utils.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of an ad waterfall: prepares groups of tasks, launches them and reports every step, and the
 * soft and hard timeouts, to the registered callbacks.
 */
public abstract class AdServices<Ad, Source> {

    public interface Callback<Ad, Source> {
        void onSoftTimeoutReached();

        void onHardTimeoutReached();

        void onTasksReady(@Nullable List<List<Task<Ad, Source>>> taskLists, @Nullable String txid, @Nullable String slot);

        void onTaskLaunched(@NonNull Task<Ad, Source> task);

        void onTaskFinished(@NonNull Task<Ad, Source> task);
    }

    /**
     * The hard timeout in milliseconds.
     */
    protected long timeout;

    // Callbacks may be added from a callback while the list is being iterated.
    @NonNull
    protected final List<Callback<Ad, Source>> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(@NonNull Callback<Ad, Source> callback) {
        callbacks.add(callback);
    }

    public abstract void prepareTasks();

    public abstract void launch(@NonNull Task<Ad, Source> task);

    public abstract void startTimer();

    public abstract void cancel();
}
