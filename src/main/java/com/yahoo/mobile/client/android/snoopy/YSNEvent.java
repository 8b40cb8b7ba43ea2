package com.yahoo.mobile.client.android.snoopy;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of the tracked event.
 *
 */
@Deprecated
public class YSNEvent {
    /*
     * YSNEvent Parameter Names
     */

    // event name
    public static final String SCREENVIEW_EVENT_PARAM_NAME = "screen_name";
    /**
     * Declared here but not read anywhere in this class.
     */
    private static final String GLOBAL_PARAM_EVENT_PARAM_NAME = "global_param";

    // start and end event trigger
    public static final String EVENT_TRIGGER_PARAM_NAME = "etrg";

    // Environment
    public static final String ENVIRONMENT = "at";

    // Previous screenview event parameters
    public static final String PREVIOUS_SCREENVIEW_EVENT = "prsevent";
    public static final String PREVIOUS_SCREENVIEW_EVENT_TS = "prsevets";

    // Lifecycle event parameters
    public static final String APP_PROCESS = "appproc";
    public static final String LIFECYCLE_SEQUENCE_NUMBER = "lseq";
    public static final String PREVIOUS_LIFECYCLE_EVENT = "prlevent";
    public static final String PREVIOUS_LIFECYCLE_EVENT_TS = "prlevets";

    // User Action parameters
    public static final String IS_USER_INTERACTION = "usergenf";

    // one-track-domain
    public static final String EVENT_OWNER = "eventown";
    public static final String FEATURE_NAME = "featname";
    public static final String EVENT_TYPE = "eventype";
    public static final String SCREEN_VIEW = "scrnname";

    public static final String SNOOPY_VERSION = "snsdkver";

    public static final String IS_FIRST_ACT = "firstact";
    public static final String IS_FIRST_VISIT = "fvisit";
    public static final String FIRST_VISIT_TIMESTAMP = "fvisitts";
    public static final String PROCESS_NAME = "procname";

    public final YSNSnoopy.YSNEventType mEventType;
    public final String mEventName;
    public final long mSpaceid;

    /**
     * Not final, unlike the other fields. The main constructor keeps the caller's map itself, so
     * later changes to that map show up in the event.
     */
    public Map<String, Object> mParams;

    public final boolean mFromUserInteraction;
    public final List<Map<String, String>> mLinkViews;
    public final String mContainerType;
    public final String mContainerState;
    public final String mSdkName;
    public final long mSeqId;
    public final YSNSnoopy.YSNEventTrigger mEventTrigger;

    /**
     * YSNEvent constructor
     *
     * @param eventType        Type of Event
     * @param eventName        Name of event
     * @param spaceid          Spaceid
     * @param params           Extra Params
     * @param linkViews        UserGenerated LinkViews List
     * @param fromUserInteraction UserGenerated flag
     * @param containerType    Container Type associated with UGC
     * @param containerState   Container State associated with UGC
     * @param sdkName          Name of the SDK
     * @param seqId            Sequence Id for this message
     * @param eventTrigger     Event Start/End indicator
     */
    public YSNEvent(YSNSnoopy.YSNEventType eventType,
                    String eventName,
                    long spaceid,
                    Map<String, Object> params,
                    List<Map<String, String>> linkViews,
                    boolean fromUserInteraction,
                    String containerType,
                    String containerState,
                    String sdkName,
                    long seqId,
                    YSNSnoopy.YSNEventTrigger eventTrigger) {

        mEventType = eventType;
        mEventName = eventName;
        mSpaceid = spaceid;
        // The reference is stored without copying, and null is accepted; toString checks for it.
        mParams = params;
        mFromUserInteraction = fromUserInteraction;
        mLinkViews = linkViews;
        mContainerType = containerType;
        mContainerState = containerState;
        mSdkName = sdkName;
        mSeqId = seqId;
        mEventTrigger = eventTrigger;
    }

    /**
     * YSNEvent copy constructor
     *
     * @param other of type YSNEvent
     */
    public YSNEvent(@NonNull YSNEvent other) {
        // Guards callers that ignore @NonNull. It throws UnsupportedOperationException, not
        // NullPointerException.
        if (other == null) {
            throw new UnsupportedOperationException("Cannot create YSNEvent with a null object");
        }
        mEventType = other.mEventType;
        mEventName = other.mEventName;
        mSpaceid = other.mSpaceid;
        // Only the params get a new map, so puts on the copy do not reach the original. A null
        // mParams in the source throws NullPointerException here.
        mParams = new HashMap<>(other.mParams);
        mFromUserInteraction = other.mFromUserInteraction;
        // The link view list is shared with the source event, not copied.
        mLinkViews = other.mLinkViews;
        mContainerType = other.mContainerType;
        mContainerState = other.mContainerState;
        mSdkName = other.mSdkName;
        mSeqId = other.mSeqId;
        mEventTrigger = other.mEventTrigger;
    }

    @Override
    public String toString() {
        // The output is name, trigger, params map, then usergenf=1 or 0. There is no space between
        // the map and usergenf, as in "{a=1}usergenf=1". With null params it reads "name trigger
        // usergenf=0".
        String out = mEventName + " " + mEventTrigger + " ";
        if (mParams != null) {
            out += mParams.toString();
        }
        out += IS_USER_INTERACTION + "=" + (mFromUserInteraction ? 1 : 0);
        return out;
    }
}
