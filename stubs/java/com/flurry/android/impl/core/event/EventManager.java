package com.flurry.android.impl.core.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry SDK's internal event bus (the Flurry SDK is not served by a registry):
 * listeners subscribe by event name and are told, on the posting thread, of each event posted.
 */
public final class EventManager {
    private static final EventManager sInstance = new EventManager();

    private final Map<String, List<EventListener<?>>> mListeners = new HashMap<>();

    public static EventManager getInstance() {
        return sInstance;
    }

    public synchronized void addListener(String eventName, EventListener<?> listener) {
        List<EventListener<?>> listeners = mListeners.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(eventName, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(EventListener<?> listener) {
        for (List<EventListener<?>> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public void postEvent(Event event) {
        List<EventListener<?>> listeners;
        synchronized (this) {
            List<EventListener<?>> registered = mListeners.get(event.getName());
            listeners = registered == null ? new ArrayList<EventListener<?>>() : new ArrayList<>(registered);
        }
        for (EventListener<?> listener : listeners) {
            ((EventListener<Event>) listener).notify(event);
        }
    }
}
