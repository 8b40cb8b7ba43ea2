package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryModule;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class YSNFlurryForwardingStore implements YSNEventStore {

    private final static String SCREENVIEW_EVENT_NAME = "ScreenView";
    private final static String GLOBAL_PARAM_EVENT_NAME = "GlobalParam";
    /**
     * Flurry's per-event parameter limit. store checks it only after the event has been logged.
     */
    private final static int YSN_MAX_PARAMS_LIMIT = 10;
    /**
     * Batch parameter key under which the Flurry session id is passed to YI13N.
     */
    private final static String YSN_FLURRY_SESSION_ID = "_flsess";

    private YSNSnoopy.YSNEnvironment mEnvironment;

    /**
     * @param context     {@link Context} Application context
     * @param flurryKey   {@link String} Your flurry key
     * @param logLevel    {@link com.yahoo.mobile.client.android.snoopy.YSNSnoopy.YSNLogLevel} YSNLogLevelBasic or higher will enable Flurry's logging
     * @param environment {@link YSNSnoopy.YSNEnvironment} Environment of the app
     * @param pulseEnabled {@link Boolean.TRUE} will enable Flurry Pulse.
     * @deprecated Use one of the other constructors.
     */
    @Deprecated
    public YSNFlurryForwardingStore(Context context,
                                    String flurryKey,
                                    YSNSnoopy.YSNLogLevel logLevel,
                                    YSNSnoopy.YSNEnvironment environment,
                                    boolean pulseEnabled) {
        // A null version override makes the full constructor use the package's version.
        this(context,
                flurryKey,
                logLevel,
                environment,
                pulseEnabled,
                null);
    }

    public YSNFlurryForwardingStore(Context context,
                                    String flurryKey,
                                    YSNSnoopy.YSNLogLevel logLevel,
                                    YSNSnoopy.YSNEnvironment environment,
                                    boolean pulseEnabled,
                                    String overridingVersionName) {
        this(context,
                flurryKey,
                logLevel,
                environment,
                pulseEnabled,
                overridingVersionName,
                null);
    }

    /**
     * @param context     {@link Context} Application context
     * @param flurryKey   {@link String} Your flurry key
     * @param logLevel    {@link com.yahoo.mobile.client.android.snoopy.YSNSnoopy.YSNLogLevel} YSNLogLevelBasic or higher will enable Flurry's logging
     * @param environment {@link YSNSnoopy.YSNEnvironment} Environment of the app
     * @param pulseEnabled {@link Boolean.TRUE} will enable Flurry Pulse.
     * @param overridingVersionName {@link String} Optional parameter, if empty then the applications
     *                             packageManager versionName will be used.
     * @param modules     {@link List<FlurryModule>} Flurry modules to be included for initialization
     */
    public YSNFlurryForwardingStore(Context context,
                                    String flurryKey,
                                    YSNSnoopy.YSNLogLevel logLevel,
                                    YSNSnoopy.YSNEnvironment environment,
                                    boolean pulseEnabled,
                                    String overridingVersionName,
                                    List<FlurryModule> modules) {
        this(context,
                flurryKey,
                logLevel,
                environment,
                pulseEnabled,
                overridingVersionName,
                modules,
                false);
    }

    /**
     * @param context     {@link Context} Application context
     * @param flurryKey   {@link String} Your flurry key
     * @param logLevel    {@link com.yahoo.mobile.client.android.snoopy.YSNSnoopy.YSNLogLevel} YSNLogLevelBasic or higher will enable Flurry's logging
     * @param environment {@link YSNSnoopy.YSNEnvironment} Environment of the app
     * @param pulseEnabled {@link Boolean.TRUE} will enable Flurry Pulse.
     * @param overridingVersionName {@link String} Optional parameter, if empty then the applications
     *                             packageManager versionName will be used.
     * @param modules     {@link List<FlurryModule>} Flurry modules to be included for initialization
     * @param reportLocation  {@link Boolean.TRUE} will enable location reporting to Flurry.
     */
    public YSNFlurryForwardingStore(Context context,
                                    String flurryKey,
                                    YSNSnoopy.YSNLogLevel logLevel,
                                    YSNSnoopy.YSNEnvironment environment,
                                    boolean pulseEnabled,
                                    String overridingVersionName,
                                    List<FlurryModule> modules,
                                    boolean reportLocation) {
        this(context,
                flurryKey,
                logLevel,
                environment,
                pulseEnabled,
                overridingVersionName,
                modules,
                reportLocation,
                false);
    }

    /**
     * @param context     {@link Context} Application context
     * @param flurryKey   {@link String} Your flurry key
     * @param logLevel    {@link com.yahoo.mobile.client.android.snoopy.YSNSnoopy.YSNLogLevel} YSNLogLevelBasic or higher will enable Flurry's logging
     * @param environment {@link YSNSnoopy.YSNEnvironment} Environment of the app
     * @param pulseEnabled {@link Boolean.TRUE} will enable Flurry Pulse.
     * @param overridingVersionName {@link String} Optional parameter, if empty then the applications
     *                             packageManager versionName will be used.
     * @param modules     {@link List<FlurryModule>} Flurry modules to be included for initialization
     * @param reportLocation  {@link Boolean.TRUE} will enable location reporting to Flurry.
     * @param includeBackgroundSessions {@link Boolean.TRUE} will include background sessions in metrics.
     */
    public YSNFlurryForwardingStore(Context context,
                                    String flurryKey,
                                    YSNSnoopy.YSNLogLevel logLevel,
                                    YSNSnoopy.YSNEnvironment environment,
                                    boolean pulseEnabled,
                                    String overridingVersionName,
                                    List<FlurryModule> modules,
                                    boolean reportLocation,
                                    boolean includeBackgroundSessions) {
        this(context,
                flurryKey,
                logLevel,
                environment,
                pulseEnabled,
                overridingVersionName,
                modules,
                reportLocation,
                includeBackgroundSessions,
                null);
    }

    /**
     * Initializes Flurry with the given settings; does nothing but log an error when the Flurry key is null.
     */
    public YSNFlurryForwardingStore(Context context,
                                    String flurryKey,
                                    YSNSnoopy.YSNLogLevel logLevel,
                                    YSNSnoopy.YSNEnvironment environment,
                                    boolean pulseEnabled,
                                    String overridingVersionName,
                                    List<FlurryModule> modules,
                                    boolean reportLocation,
                                    boolean includeBackgroundSessions,
                                    Consent consent) {
        // Set before the key check, so store() still knows the environment for limit reporting
        // even when Flurry was never built.
        mEnvironment = environment;

        // Without a key, the exception is only reported and Flurry is not built. store() still
        // calls FlurryAgent afterwards.
        if (flurryKey == null) {
            SnoopyUtils.logException(new IllegalArgumentException("Cannot initialize without API key"), environment);
            return;
        }

        // Flurry logging is on for YSNLogLevelBasic or any level with a higher getVal.
        boolean shouldLog = logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal();

        // A null or empty override falls back to getAppVersion, which itself may return null.
        String versionName = TextUtils.isEmpty(overridingVersionName) ? getAppVersion(context) : overridingVersionName;
        // Set on FlurryAgent before build so it applies to the session being started.
        FlurryAgent.setVersionName(versionName);

        FlurryAgent.Builder builder = new FlurryAgent.Builder()
                .withLogEnabled(shouldLog)
                .withPulseEnabled(pulseEnabled)
                .withIncludeBackgroundSessionsInMetrics(includeBackgroundSessions)
                .withConsent(consent)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        // On every Flurry session start, the new session id is attached to YI13N
                        // batches. This is skipped when no YI13N instance is cached yet.
                        YI13N cachedInstance = YSNYI13NUtil.getYI13NInstance();
                        if (cachedInstance != null) {
                            cachedInstance.setBatchParam(YSN_FLURRY_SESSION_ID, FlurryAgent.getSessionId());
                        }
                    }
                });
        if (modules != null) {
            for (FlurryModule module : modules) {
                builder.withModule(module);
            }
        }

        // Must be set before build to affect the initialized agent.
        FlurryAgent.setReportLocation(reportLocation);

        builder.build(context, flurryKey);
    }

    @Override
    public void store(YSNEvent event) {
        // The conversion may give null; an empty map takes its place so the puts below work.
        Map<String, String> stringParams = SnoopyUtils.getStringMapFromObjectMap(event.mParams);

        if (stringParams == null) {
            stringParams = new HashMap<String, String>();
        }

        // Added to every event, so it counts toward the parameter limit.
        stringParams.put("bcookie", YIDCookie.getCachedBcookie());

        switch (event.mEventType) {
            case STANDARD:
            case NOTIFICATION:
            case LIFECYCLE:
                FlurryAgent.logEvent(event.mEventName, stringParams);
                break;
            case SCREENVIEW:
                // Screen views go under one fixed event name, with the screen name carried as a
                // parameter.
                stringParams.put(YSNEvent.SCREENVIEW_EVENT_PARAM_NAME, event.mEventName);
                FlurryAgent.logEvent(SCREENVIEW_EVENT_NAME, stringParams);
                break;
            case TIMED_START:
                // A TIMED_START that is not a YSNTimedEvent is silently not sent.
                if (event instanceof YSNTimedEvent) {
                    YSNTimedEvent timedEvent = (YSNTimedEvent) event;
                    FlurryAgent.logEvent(event.mEventName, stringParams, timedEvent.isTimed());
                }
                break;
            case TIMED_END:
                // Flurry matches this end to its start by name, so both must use the same event
                // name.
                FlurryAgent.endTimedEvent(event.mEventName, stringParams);
                break;
        }

        // The event is already handed to Flurry here. hasExceededParamLimit runs first, so the
        // overrun is reported in every environment; only DEVELOPMENT also throws. For example, 10
        // caller params plus bcookie make 11, which exceeds the limit.
        if (hasExceededParamLimit(stringParams) && mEnvironment == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            throw new IllegalArgumentException("Flurry does not accept more than " + YSN_MAX_PARAMS_LIMIT + " parameters. These events may not be logged and dropped by Flurry");
        }
    }

    @Override
    public void setGlobalParameter(String key, String value) {
        Map<String, String> param = null;
        // A null value still logs a GlobalParam event, but with a null parameter map.
        if (value != null) {
            param = new HashMap<String, String>();
            param.put(key, value);
        }
        FlurryAgent.logEvent(GLOBAL_PARAM_EVENT_NAME, param);
    }

    @Override
    public void setGlobalParameter(String key, Integer value) {
        Map<String, String> param = null;
        if (value != null) {
            param = new HashMap<String, String>();
            param.put(key, String.valueOf(value));
        }
        FlurryAgent.logEvent(GLOBAL_PARAM_EVENT_NAME, param);
    }

    private boolean hasExceededParamLimit(Map<String, String> params) {
        // Only more than 10 counts as exceeded; exactly 10 passes.
        if (params != null && params.size() > YSN_MAX_PARAMS_LIMIT) {
            SnoopyUtils.logException(new IllegalArgumentException("Flurry does not accept more than " + YSN_MAX_PARAMS_LIMIT + " parameters"), mEnvironment);

            return true;
        }

        return false;
    }

    private String getAppVersion(Context context) {
        String versionName = null;
        if (context == null) {
            return versionName;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return versionName;
            }

            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                return versionName;
            }

            // For example, versionName "2.1" and versionCode 45 give "2.1 (45)". A zero code gives
            // the bare name, which may be null. A null name with a nonzero code leaves null.
            if (info.versionName != null && info.versionCode != 0) {
                versionName = info.versionName + " (" + info.versionCode + ")";
            } else if (info.versionCode == 0) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("YSNFlurryForwardingStore", "Exception while parsing appverion " + e.getMessage());
        } catch (Exception e) {
            // a DeadObjectException is only logged, anything else is rethrown
            if (e instanceof DeadObjectException) {
                Log.e("YSNFlurryForwardingStore", "DeadObjectException " + e.getMessage());
            } else {
                throw e;
            }
        }
        return versionName;
    }

    @Override
    public int getValidReasonCodeForStore() {
        return 1;
    }
}
