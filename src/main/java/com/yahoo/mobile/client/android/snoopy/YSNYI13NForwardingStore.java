/*
 * Turns each Snoopy event into one YI13N call. The event's params become page params, with the
 * trigger and a 0/1 user-interaction flag added. A space id of 0 falls back to the app's own, and
 * the event type chooses screenview, lifecycle or plain event logging.
 */
package com.yahoo.mobile.client.android.snoopy;

import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.List;
import java.util.Map;

/**
 * Hands Snoopy's events to YI13N, which batches and uploads them; global parameters become YI13N
 * batch parameters, sent with every event.
 */
class YSNYI13NForwardingStore implements YSNEventStore {

    private final YI13N mYI13N;
    /**
     * Used for events logged with space id 0.
     */
    private final long mAppSpaceId;

    YSNYI13NForwardingStore(YI13N yi13n, long appSpaceId) {
        mYI13N = yi13n;
        mAppSpaceId = appSpaceId;
    }

    @Override
    public void store(YSNEvent event) {
        PageParams pageParams = toPageParams(event.mParams);
        pageParams.addPair(YSNEvent.EVENT_TRIGGER_PARAM_NAME, String.valueOf(event.mEventTrigger));
        pageParams.addPair(YSNEvent.IS_USER_INTERACTION, event.mFromUserInteraction ? 1 : 0);
        // Example: an event logged with space id 0, in an app whose id parsed to 123, goes out
        // under 123.
        long spaceId = event.mSpaceid == 0 ? mAppSpaceId : event.mSpaceid;
        LinkViews linkViews = toLinkViews(event.mLinkViews);

        switch (event.mEventType) {
            case SCREENVIEW:
                mYI13N.logScreenview(event.mEventName, spaceId, pageParams, linkViews);
                break;
            case LIFECYCLE:
                // Lifecycle events drop the space id and link views. The event name must be a
                // LIFECYCLE_EVENT constant name, since valueOf throws IllegalArgumentException for
                // any other string.
                mYI13N.logLifeCycleEvent(toLifeCycleEventType(event.mEventName), pageParams);
                break;
            default:
                mYI13N.logEvent(spaceId, event.mEventName, pageParams, linkViews);
                break;
        }
    }

    @Override
    public void setGlobalParameter(String key, String value) {
        mYI13N.setBatchParam(key, value);
    }

    @Override
    public void setGlobalParameter(String key, Integer value) {
        mYI13N.setBatchParam(key, value);
    }

    /**
     * Takes Snoopy's own events (2 and 3) as well as the app's (1).
     */
    @Override
    public int getValidReasonCodeForStore() {
        return 3;
    }

    /**
     * Null params give an empty PageParams rather than null, so store can always append its pairs;
     * YSNSnoopy.logDirectEvent also relies on this.
     */
    static PageParams toPageParams(Map<String, ?> params) {
        PageParams pageParams = new PageParams();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                pageParams.addPair(param.getKey(), param.getValue());
            }
        }
        return pageParams;
    }

    private static LinkViews toLinkViews(List<Map<String, String>> views) {
        // Null stays null, so YI13N gets no link views, while an empty list gives an empty
        // LinkViews.
        if (views == null) {
            return null;
        }
        LinkViews linkViews = new LinkViews();
        for (Map<String, String> view : views) {
            linkViews.add(toPageParams(view));
        }
        return linkViews;
    }

    private static YI13N.LifeCycleEventType toLifeCycleEventType(String eventName) {
        switch (YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.valueOf(eventName)) {
            case app_start:
                return YI13N.LifeCycleEventType.APP_START;
            case app_stop:
                return YI13N.LifeCycleEventType.APP_STOP;
            case app_act:
                return YI13N.LifeCycleEventType.APP_ACTIVE;
            // Any constant other than app_start, app_stop and app_act maps to APP_INACTIVE.
            default:
                return YI13N.LifeCycleEventType.APP_INACTIVE;
        }
    }
}
