package com.flurry.android.impl.core.event;

/**
 * Stand-in for the Flurry SDK's internal event listener (the Flurry SDK is not served by a
 * registry).
 */
public interface EventListener<T extends Event> {
    void notify(T event);
}
