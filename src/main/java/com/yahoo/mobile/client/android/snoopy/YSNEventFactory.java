package com.yahoo.mobile.client.android.snoopy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * This is generator class for {@link YSNEvent}. It holds screen name {@link String} values so that the values can be merged for
 * event parameters.
 *
 */
@Deprecated
public class YSNEventFactory implements Observer {
    /**
     * Lock used only for creating the singleton.
     */
    private static Object mLock = new Object();
    private static volatile YSNEventFactory instance;

    private volatile String previousScreenName;
    private volatile long previousScreenNameTimestamp;
    private volatile YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT previousLifecycleType;
    private volatile long previousLifecycleTimestamp;
    private volatile int lifeCycleEventCounter = 0;

    /**
     * Double-checked locking. The volatile instance means another thread never sees a half-built
     * factory.
     */
    public static YSNEventFactory getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new YSNEventFactory();
                }
            }
        }
        return instance;
    }

    /*
     * Overloaded generateEvent methods.
     */
    public YSNEvent generateEvent(final YSNSnoopy.YSNEventType eventType,
                                  final String eventName,
                                  final long spaceid,
                                  final Map<String, Object> params,
                                  final List<Map<String, String>> linkViews,
                                  final boolean fromUserInteraction,
                                  final YSNSnoopy.YSNEventTrigger eventTrigger) {
        // The short overloads read the sequence id from YSNSnoopy at call time. Container type,
        // container state and SDK name are left null.
        return this.generateEvent(eventType, eventName, spaceid, params, linkViews, fromUserInteraction,
                null, null, null, YSNSnoopy.getInstance().getSequenceId(), eventTrigger);
    }


    public YSNEvent generateEvent(final YSNSnoopy.YSNEventType eventType,
                                  final String eventName,
                                  final long spaceid,
                                  final Map<String, Object> params,
                                  final List<Map<String, String>> linkViews,
                                  final boolean fromUserInteraction,
                                  final String containerType,
                                  final String containerState,
                                  final YSNSnoopy.YSNEventTrigger eventTrigger) {
        return this.generateEvent(
                eventType, eventName, spaceid, params, linkViews,
                fromUserInteraction, containerType, containerState, null /* SdkName */,
                YSNSnoopy.getInstance().getSequenceId(), eventTrigger);
    }

    /**
     * Generator method for {@link YSNEvent}. If event is a screen view, it modifies params to include the previous screen view name if
     * there was any.
     *
     * @param eventType    {@link YSNSnoopy.YSNEventType} Type of the event, generator handles SCREENVIEW differently
     * @param eventName    {@link String} Name of the event
     * @param spaceid      {@link long} SpaceID
     * @param params       {@link Map<String, Object>} Parameters relevant with the event
     * @param linkViews    {@link List<Map<String, String>>} Link views
     * @param fromUserInteraction {@link boolean} Indicates whether the event was generated when the user interacted with UI.
     * @param containerType {@link String} the Container Type to which the event belongs
     * @param containerState{@link String} the Container State to which the event belongs
     * @param sdkType      {@link String} value of the source
     * @param sequenceId   {@link long}
     * @param eventTrigger {@link YSNEventTrigger}
     * @return returns the event which is generated with the given params and previous screen view parameters
     */
    public YSNEvent generateEvent(final YSNSnoopy.YSNEventType eventType,
                                  final String eventName,
                                  final long spaceid,
                                  final Map<String, Object> params,
                                  final List<Map<String, String>> linkViews,
                                  final boolean fromUserInteraction,
                                  final String containerType,
                                  final String containerState,
                                  final String sdkType,
                                  final long sequenceId,
                                  final YSNSnoopy.YSNEventTrigger eventTrigger) {
        // A caller's non-null map is modified in place and stored in the event. The caller's map
        // therefore gains the previous-screen and lifecycle keys.
        Map<String, Object> eventParams = (params == null ? new HashMap<String, Object>() : params);
        if (eventType == YSNSnoopy.YSNEventType.SCREENVIEW) {
            addPreviousScreenParams(eventParams);
        } else if (eventType == YSNSnoopy.YSNEventType.LIFECYCLE) {
            // Lifecycle events also carry previous screen params, then previous lifecycle params,
            // then the sequence number.
            addPreviousScreenParams(eventParams);
            addPreviousLifecycleParams(eventParams);
            addLifeCycleSeqNum(eventParams);
        }

        return new YSNEvent(
                eventType, eventName, spaceid, eventParams, linkViews, fromUserInteraction,
                containerType, containerState, sdkType, sequenceId, eventTrigger);
    }

    /**
     * Synchronized so the name and timestamp change as a pair. A reader in addPreviousScreenParams
     * never sees a new name with an old time.
     */
    public synchronized void setPreviousScreenNameAndTimestamp(String previousScreenName, long timestamp) {
        this.previousScreenName = previousScreenName;
        this.previousScreenNameTimestamp = timestamp;
    }

    public synchronized void addPreviousScreenParams(Map<String, Object> eventParams) {
        // Nothing is added until the first screen view has been observed. The timestamp is put as
        // a String.
        if (previousScreenName != null) {
            eventParams.put(YSNEvent.PREVIOUS_SCREENVIEW_EVENT, previousScreenName);
            eventParams.put(YSNEvent.PREVIOUS_SCREENVIEW_EVENT_TS, String.valueOf(previousScreenNameTimestamp));
        }
    }

    public synchronized void setPreviousLifecycleEventAndTimestamp(YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT previousLifecycleType, long timestamp) {
        this.previousLifecycleType = previousLifecycleType;
        this.previousLifecycleTimestamp = timestamp;
    }

    public synchronized void addPreviousLifecycleParams(Map<String, Object> eventParams) {
        if (previousLifecycleType != null) {
            eventParams.put(YSNEvent.PREVIOUS_LIFECYCLE_EVENT, previousLifecycleType.toString());
            eventParams.put(YSNEvent.PREVIOUS_LIFECYCLE_EVENT_TS, String.valueOf(previousLifecycleTimestamp));
        }
    }

    public synchronized void addLifeCycleSeqNum(Map<String, Object> eventParams) {
        // Counts events generated, not events sent. It starts at 0, so the first lifecycle event
        // gets 0. The value is an Integer, while the timestamps are Strings. The int wraps to
        // negative after 2147483647.
        eventParams.put(YSNEvent.LIFECYCLE_SEQUENCE_NUMBER, lifeCycleEventCounter++);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observers can receive any data object; anything but a YSNEvent is ignored.
        if (!(data instanceof YSNEvent)) {
            return;
        }

        YSNEvent event = (YSNEvent) data;

        // The timestamp is taken when the notification arrives, not when the event was created.
        if (event.mEventType == YSNSnoopy.YSNEventType.SCREENVIEW) {
            //when snoopy sends event, it saves the previous screen name for next screen name event
            setPreviousScreenNameAndTimestamp(event.mEventName, System.currentTimeMillis());
        } else if (event.mEventType == YSNSnoopy.YSNEventType.LIFECYCLE) {
            // valueOf throws IllegalArgumentException unless the event name exactly matches a
            // LIFECYCLE_EVENT constant. It throws NullPointerException for a null name.
            setPreviousLifecycleEventAndTimestamp(
                    YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.valueOf(event.mEventName), System.currentTimeMillis());
        }
    }
}
