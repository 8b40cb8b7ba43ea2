/*
 * Wraps one activity lifecycle state as a data capsule. Each state's string form matches its
 * constant's name exactly.
 */
package com.yahoo.uda.yi13n.internal;

public class LifeCycleData extends DataCapsuleBase {
    public final ActivityState mState;

    public enum ActivityState {
        ACTIVITY_CREATED, ACTIVITY_PAUSED, ACTIVITY_DESTROYED,
        ACTIVITY_RESUMED, ACTIVITY_STARTED, ACTIVITY_STOPPED,
        ACTIVITY_SAVESTATE;
        /**
         * Every case returns the constant's own name, the same text name() gives, so the default
         * branch is never reached.
         */
        @Override
        public String toString() {
            switch(this) {
                case ACTIVITY_CREATED:
                    return "ACTIVITY_CREATED";
                case ACTIVITY_PAUSED:
                    return "ACTIVITY_PAUSED";
                case ACTIVITY_DESTROYED:
                    return "ACTIVITY_DESTROYED";
                case ACTIVITY_RESUMED:
                    return "ACTIVITY_RESUMED";
                case ACTIVITY_STARTED:
                    return "ACTIVITY_STARTED";
                case ACTIVITY_STOPPED:
                    return "ACTIVITY_STOPPED";
                case ACTIVITY_SAVESTATE:
                    return "ACTIVITY_SAVESTATE";
                default: return "";
            }
        }
    }

    /**
     * Leaves mState null, so readers must handle a capsule that carries no state.
     */
    public LifeCycleData() {
        this.mState = null;
    }

    public LifeCycleData(ActivityState stateInfo) {
        this.mState = stateInfo;
    }

}
