package com.flurry.android.impl.common.content;

import com.flurry.android.impl.core.event.Event;

/**
 * Stand-in for the Flurry SDK's id-fetch event (the Flurry SDK is not served by a registry):
 * posted once IdProvider holds the install id.
 */
public class IdProviderFinishedEvent extends Event {
    public static final String EVENT_NAME = "com.flurry.android.sdk.IdProviderFinishedEvent";

    public IdProviderFinishedEvent() {
        super(EVENT_NAME);
    }
}
