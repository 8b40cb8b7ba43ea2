package com.yahoo.mobile.client.android.snoopy;

import java.util.Map;

/**
 * The timedEvent class helps to calculate the total amount of time a particular event has taken.<br/>
 * APP must invoke the start of this event in the appropriate fragment, activity and pass this object to Snoopy.
 */
@Deprecated
public class YSNTimedEvent extends YSNEvent {
    /**
     * Never changed, so isTimed always returns true. The Flurry store passes it to logEvent on
     * TIMED_START.
     */
    private boolean mIsTimed = true;
    /**
     * Stays 0 until start(). Before that, getTimeSinceEventCreation returns the current epoch
     * milliseconds.
     */
    private long mCreatedAt;

    public YSNTimedEvent(YSNSnoopy.YSNEventType eventType,
                         String eventName,
                         long spaceid,
                         Map<String, Object> params,
                         boolean fromUserInteraction,
                         String containerType,
                         String containerState,
                         String sdkName,
                         long sequenceId,
                         YSNSnoopy.YSNEventTrigger eventTrigger) {

        // Timed events never carry link views.
        super(eventType,
                eventName,
                spaceid,
                params,
                null /* linkviews */,
                fromUserInteraction,
                containerType,
                containerState,
                sdkName,
                sequenceId,
                eventTrigger);
    }

    public YSNTimedEvent(YSNEvent other) {
        // A copy starts with mCreatedAt 0 and must be started again.
        super(other);
    }

    /**
     * Start the timing.
     */
    public void start() {
        mCreatedAt = System.currentTimeMillis();
    }

    /**
     * @return true if timed event is timed, false otherwise
     */
    public boolean isTimed() {
        return mIsTimed;
    }

    /**
     * @return time that has passed since {@link #start()} was called.
     */
    public long getTimeSinceEventCreation() {
        long currentTime = System.currentTimeMillis();
        // Uses wall-clock time, so the result can be negative if the clock is set back after
        // start().
        return currentTime - mCreatedAt;
    }
}
