package com.flurry.android.impl.core.session;

import android.content.Context;

import com.flurry.android.impl.core.event.Event;

import java.lang.ref.WeakReference;

/**
 * The event is responsible for letting the subscribers to know various
 * sessions events
 * 
 */
public class FlurrySessionEvent extends Event {
    public static final String EVENT_NAME = "com.flurry.android.sdk.FlurrySessionEvent";

    /**
     * Enum representing the state of session for which session event is
     * raised.
     * 
     */
    public static enum SessionState {
        /**
         * Session Create/Start/End/Finalize/Initialized
         */
        CREATE, START, END, FINALIZE, INITIALIZED;

    }

    public FlurrySessionEvent() {
        super(EVENT_NAME);
    }

    public FlurrySession session;
    public long sessionStartTime;
    public SessionState sessionState;
    /**
     * The weak reference keeps the event from holding the Context alive, so get() may return null
     * when a subscriber reads it.
     */
    public WeakReference<Context> context;
}
