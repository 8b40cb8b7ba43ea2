package com.yahoo.mobile.client.android.snoopy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;
import com.yahoo.mobile.client.android.snoopy.util.CompatibilityUtil;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Invokes events based on the Application and Activity Lifecycle Callbacks.
 */
@Deprecated
public class YSNAppLifecycleEventGenerator extends Observable {
    /**
     * Also used to read the package name and SharedPreferences; getFirstVisitSharedPrefs returns
     * null when this is null.
     */
    private Context mContext;
    private List<YSNEventStore> mStores;
    private static final String CONTAINER_STATE_FOREGROUND = "foreground";
    private static final String CONTAINER_STATE_BACKGROUND = "background";
    private static final String CONTAINER_STATE_LAUNCHING = "launching";
    private static final String CONTAINER_STATE_UNKNOWN = "unknown";
    private static final String FIRST_VISIT = "firstVisit";

    private static final String TAG = "YSNAppLifecycleEventGenerator";

    private static final String YSN_APP_INSTALL_EVENT = "app_install";
    private static final String YSN_SEQ_ID_RESET_EVENT = "snpy_event_seq_reset";
    private static final String YSN_INVALID_SHARED_PREFS = "invalid_prefs";
    private static final String APP_FIRST_ACT = "app_first_act";
    private static final String APP_FIRST_ACT_KEY = "appFirstAct";
    private YSNContainer mContainer;
    private String mContainerType;

    private String processName = null;
    /**
     * Defaults to true with a null processName until handleApplicationStarted sets them.
     * Foreground and background events sent earlier carry these defaults.
     */
    private boolean isMainProcess = true;

    private YSNSnoopy.YSNLogLevel mLogLevel = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;
    /**
     * Counts activities currently resumed: onActivityResumed increments it and onActivityPaused
     * decrements it. Lifecycle callbacks arrive on the main thread.
     */
    private int mResumed = 0;
    /**
     * True until the first activity resumes, and never set back. Until then, getContainerState
     * reports "launching".
     */
    private boolean mIsLaunching = true;

    private volatile boolean mIsApplicationLaunchCompleted = false;

    /**
     * c'tor
     *
     * @param stores   values of YSN Event Store
     * @param context  instance of {@link Context} used
     * @param logLevel level of YSN Log
     */
    public YSNAppLifecycleEventGenerator(List<YSNEventStore> stores, Context context, YSNSnoopy.YSNLogLevel logLevel) {
        mContext = context;
        mStores = stores;
        mLogLevel = logLevel;

        mContainer = new YSNContainer(context);

        // The factory observes every event passed to notifyEventObservers.
        addObserver(YSNEventFactory.getInstance());
    }

    /**
     * Creates a YSNEvent when the lifecycle of application is resumed.
     *
     * <p/>Creates a YSNEvent of type {@link YSNSnoopy.YSNEventType#LIFECYCLE} when the lifecycle
     * of app is resumed and logs the {@link #APP_FIRST_ACT} event the first time
     *
     *
     * @see Activity#onResume()
     */
    public void handleApplicationDidEnterForeground() {

        Map<String, Object> secureParams = new HashMap<String, Object>();
        secureParams.put("appproc", isMainProcess);
        secureParams.put("procname", processName);

        YSNEvent ysnEvent = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.LIFECYCLE, LIFECYCLE_EVENT.app_act.toString(), 0l, secureParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);

        // On the first foreground, the stores receive app_first_act before app_act.
        logAppFirstActEvent();

        storeLifecycleEvent(ysnEvent);

        notifyEventObservers(ysnEvent);
    }

    /**
     * Creates a YSNEvent when the lifecycle of application is paused.
     *
     * <p/>Creates a YSNEvent of
     * type {@link YSNSnoopy.YSNEventType#LIFECYCLE} when the lifecycle of app is paused
     *
     * @see Activity#onPause()
     */
    public void handleApplicationDidEnterBackground() {
        //app_inact
        Map<String, Object> secureParams = new HashMap<String, Object>();
        secureParams.put("appproc", isMainProcess);
        secureParams.put("procname", processName);

        YSNEvent ysnEvent = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.LIFECYCLE, LIFECYCLE_EVENT.app_inact.toString(), 0l, secureParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);

        storeLifecycleEvent(ysnEvent);

        notifyEventObservers(ysnEvent);
    }

    /**
     * Creates a YSNEvent when the lifecycle of application is started.
     *
     * <p/>Creates a YSNEvent of type {@link YSNSnoopy.YSNEventType#LIFECYCLE} when the lifecycle
     * of app is started and stores a {@link #YSN_APP_INSTALL_EVENT} event on the first visit
     */
    public void handleApplicationStarted() {
        // Logged before app_start so that the reset precedes this session's lifecycle events.
        YSNSnoopy.getInstance().logEvent(YSN_SEQ_ID_RESET_EVENT, false, 2);
        Map<String, Object> secureParams = new HashMap<String, Object>();
        String processName = SnoopyUtils.getProcessName();
        this.processName = processName;
        // With no process name, neither "procname" nor "appproc" is added, and isMainProcess keeps
        // its previous value.
        if (processName != null) {
            secureParams.put("procname", processName);
            // The main process runs under the package name by default; any other name marks a
            // secondary process.
            if (processName.equals(mContext.getPackageName())) {
                isMainProcess = true;
                secureParams.put("appproc", isMainProcess);
            } else {
                isMainProcess = false;
                secureParams.put("appproc", isMainProcess);
            }

        }

        // Fallback order: this class's prefs, then the YI13N value, then now. A value of 0 or
        // below means missing, and the prefs return -1 when the key is absent.
        long firstVisitTimestamp = getFirstVisitTimestamp();
        if (firstVisitTimestamp <= 0) {
            firstVisitTimestamp = YSNYI13NUtil.getYI13NInstance().getFirstVisitTimestamp();
            if (firstVisitTimestamp <= 0) {
                // Stored in seconds; for example, 1500000000123 ms becomes 1500000000.
                firstVisitTimestamp = System.currentTimeMillis() / 1000;
                if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                    YSNLogger.logInfo("First Visit, Welcome! fvts = " + firstVisitTimestamp);
                }
                // app_install is stored only when neither source had a timestamp, so once per
                // install as long as the prefs persist.
                YSNEvent appInstallEvent = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.STANDARD, YSN_APP_INSTALL_EVENT, 0l, secureParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);
                storeLifecycleEvent(appInstallEvent);
            }
            // Written back even when taken from YI13N, so later starts read it from the prefs
            // directly.
            setFirstVisitTimestamp(firstVisitTimestamp);
        }

        for (YSNEventStore eventStore : mStores) {
            // Every start pushes the first-visit time, as a string of seconds, to every store.
            eventStore.setGlobalParameter("fvisitts", String.valueOf(firstVisitTimestamp));
        }

        YSNEvent ysnEvent = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.LIFECYCLE, LIFECYCLE_EVENT.app_start.toString(), 0l, secureParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);

        storeLifecycleEvent(ysnEvent);

        notifyEventObservers(ysnEvent);
    }

    /**
     * Gets the timestamp of the first time application was used
     *
     * @return timestamp
     */
    public long getFirstVisitTimestamp() {
        SharedPreferences sharedPreferences = getFirstVisitSharedPrefs();

        if (sharedPreferences != null) {
            return sharedPreferences.getLong("fvisitts", -1);
        } else {
            logErrorForInvalidSharedPrefs();
        }

        return -1;
    }

    /**
     * Sets the timestamp of the first time application was used
     *
     * @param timestamp the timestamp to be set
     */
    private void setFirstVisitTimestamp(long timestamp) {
        // Values of 0 or below are never persisted, so a failed lookup cannot overwrite a real
        // timestamp.
        if (timestamp > 0) {
            SharedPreferences sharedPreferences = getFirstVisitSharedPrefs();

            if (sharedPreferences != null) {
                sharedPreferences.edit().putLong("fvisitts", timestamp).apply();
            } else {
                logErrorForInvalidSharedPrefs();
            }
        }
    }

    /**
     * Specifies that the lifecycle change has occurred and notifies the list of the registered
     * {@link java.util.Observer}.
     *
     * <ul>
     *   <li>It calls {@link #setChanged()} method to specify that this object has changed.</li>
     *   <li>It calls {@link #notifyObservers(Object)} to notify the {@link YSNEventFactory} registered
     *   for this purpose</li>
     * </ul>
     */
    public void notifyEventObservers(YSNEvent event) {
        // java.util.Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(event);
    }

    /**
     * Store an event which is related to lifecycle of an application
     *
     * @param event the event of application lifecycle
     */
    private void storeLifecycleEvent(YSNEvent event) {
        for (YSNEventStore eventStore : mStores) {
            eventStore.store(event);
        }
    }

    /**
     * Creates a YSNEvent of type {@link YSNSnoopy.YSNEventType#STANDARD} with a name
     * {@value #APP_FIRST_ACT} when the user app is started for the first time.
     */
    private void logAppFirstActEvent() {
        // MODE_MULTI_PROCESS shares the flag across the app's processes. This file is separate
        // from the first-visit prefs and is opened without a version check.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(APP_FIRST_ACT_KEY,
                Context.MODE_MULTI_PROCESS);

        if (sharedPreferences == null) {
            return;
        }

        // A missing key defaults to true, so the event fires once and the flag is then cleared. It
        // fires again only if the prefs are wiped.
        if (sharedPreferences.getBoolean("firstact", true)) {
            YSNEvent event = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.STANDARD, APP_FIRST_ACT, 0l, null, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);

            storeLifecycleEvent(event);

            sharedPreferences.edit().putBoolean("firstact", false).apply();
        }
    }

    /**
     * Log the invalid SharedPreferences as an internal state event
     */
    private void logErrorForInvalidSharedPrefs() {
        // Both the log line and the invalid_prefs event are suppressed below the basic log level.
        if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            final String errorMessage = "Invalid SharedPreferences for FIRST_VISIT_TIMESTAMP";
            YSNLogger.logInfo(errorMessage);

            YSNSnoopy.getInstance().logEvent(YSN_INVALID_SHARED_PREFS, false, null, 3);
        }
    }

    /**
     * Gets the instance of {@link YSNActivityLifecycleCallbacks} class.
     *
     * @return Instance of {@link YSNActivityLifecycleCallbacks} class.
     */
    public YSNActivityLifecycleCallbacks getActivityLifecycleCallback() {
        // Returns a new instance each call, but all of them update this generator's counters.
        // Registering twice would double-count resumes and pauses.
        return new YSNActivityLifecycleCallbacks();
    }

    /**
     * Public method which indicates whether the application is considered to be in foreground or
     * background.
     *
     * <p/>
     *
     * @return true if at least one activity is resumed. False otherwise.
     */
    public boolean isForeground() {
        return mResumed > 0;
    }

    /**
     * Public method which returns the string representation of the current state of the container. Will be
     * one of {@link #CONTAINER_STATE_FOREGROUND}, {@link #CONTAINER_STATE_BACKGROUND}
     * and {@link #CONTAINER_STATE_LAUNCHING}
     *
     * @return String value which represents the current state of the container
     */
    public String getContainerState() {
        // Launching takes precedence over the resumed count.
        if (mIsLaunching) {
            return ContainerState.LAUNCHING.toString();
        }
        if (isForeground()) {
            return ContainerState.FOREGROUND.toString();
        }
        return ContainerState.BACKGROUND.toString();
    }

    public String getContainerType() {

        // Computed once and cached. It stays null if mContainer is null.
        if (mContainerType == null) {
            if (mContainer != null) {

                mContainerType = mContainer.getContainerType().toString();
            }
        }
        return mContainerType;
    }

    /**
     * Get SharedPreferences that stores the FIRST_VISIT_TIMESTAMP.
     *
     * @return An instance of SharedPreferences. Return null if mContext is null.
     */
    private SharedPreferences getFirstVisitSharedPrefs() {
        // Multi-process sharing is requested only on API 11 and above; older versions use private
        // mode.
        int mode = Context.MODE_PRIVATE;
        //share the preferences across the app's processes
        if (CompatibilityUtil.isVersionGreaterThanOrEqualTo11()) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences sharedPreferences = null;
        if (mContext != null) {
            sharedPreferences = mContext.getSharedPreferences(FIRST_VISIT, mode);
        }

        return sharedPreferences;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    class YSNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private YSNActivityLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(final Activity activity) {
            // The count drops on every pause; isForeground is true only while it is above 0.
            mResumed--;
            handleApplicationDidEnterBackground();
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            mIsLaunching = false;
            mResumed++;
            handleApplicationDidEnterForeground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(final Activity activity) {

        }

        @Override
        public void onActivityStopped(final Activity activity) {

        }
    }

    public enum LIFECYCLE_EVENT {
        app_start,
        app_stop,
        app_act,
        app_inact
    }

    /**
     * toString yields the lowercase label that is sent as the container state.
     */
    public static enum ContainerState {

        FOREGROUND(CONTAINER_STATE_FOREGROUND),
        BACKGROUND(CONTAINER_STATE_BACKGROUND),
        LAUNCHING(CONTAINER_STATE_LAUNCHING),
        UNKNOWN(CONTAINER_STATE_UNKNOWN);

        private String mContainerState;

        ContainerState(String state) {
            mContainerState = state;
        }

        @Override
        public String toString() {
            return mContainerState;
        }
    }
}
