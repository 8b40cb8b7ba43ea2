package com.flurry.android.impl.core.event;

/**
 * Stand-in for the Flurry SDK's internal event base class (the Flurry SDK is not served by a
 * registry): an event carries the name its listeners subscribe to at the EventManager.
 */
public class Event {
    private final String mName;

    public Event(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Hands this event to the listeners registered for its name.
     */
    public void post() {
        EventManager.getInstance().postEvent(this);
    }
}
