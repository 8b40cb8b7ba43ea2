/*
 * Schedules two one-shot delays on a Handler, a soft one and a hard one, and passes each to the
 * registered Callback when it fires. The constructor enforces 0 <= soft <= hard, so the soft event
 * is posted to fire no later than the hard one. reset() removes both pending runnables. start()
 * does not clear earlier posts, so calling it twice without reset() schedules each event twice.
 */
package com.garrobex.mobile.sdk.player.advertisement.utils;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import static com.garrobex.mobile.sdk.player.utils.Preconditions.checkArgument;

public class Timer {
    @Nullable
    private Callback callback;

    @NonNull
    private final Runnable softCallback = new Runnable() {
        @Override
        public void run() {
            // The callback may still be unset if start() runs before setCallback(); the event is
            // then dropped silently.
            if (callback != null) {
                callback.onSoftTimeoutReached();
            }
        }
    };

    @NonNull
    private final Runnable hardCallback = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onHardTimeoutReached();
            }
        }
    };

    public interface Callback {
        void onSoftTimeoutReached();

        void onHardTimeoutReached();
    }

    @NonNull
    private final Handler handler;

    private final long softTimeout;
    private final long hardTimeout;

    public Timer(long softTimeout, long hardTimeout, @NonNull Handler handler) {
        checkArgument(softTimeout >= 0, "Soft timeout can not be negative");
        checkArgument(hardTimeout >= 0, "Hard timeout can not be negative");
        checkArgument(hardTimeout >= softTimeout, "Hard timeout can not be less then soft timeout");

        this.handler = handler;
        this.softTimeout = softTimeout;
        this.hardTimeout = hardTimeout;
    }

    public void reset() {
        handler.removeCallbacks(softCallback);
        handler.removeCallbacks(hardCallback);
    }

    public void start() {
        // Handler.postDelayed takes milliseconds, so with soft 200 and hard 500 the events fire
        // 200 ms and 500 ms after this call.
        handler.postDelayed(softCallback, softTimeout);
        handler.postDelayed(hardCallback, hardTimeout);
    }

    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }
}
