/*
 * Concrete analytics implementation in which every logging method forwards its arguments unchanged
 * to DelegateToSnoopy, while the privacy methods tie the tracker to consent state. Consent is
 * built from a lazily created PrivacyTrapsManager and put into the startup properties before the
 * tracker starts. It is pushed again to FlurryAgent whenever the consent listener fires. A GUID
 * listener stores the secure id that getIdentifiers later reports to the privacy manager. The
 * inherited context must be set before any method that reaches getPrivacyTrapsManager runs.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.oath.OathAgent;
import com.flurry.android.oath.OathConsent;
import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.PrivacyLog;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.HashMap;
import java.util.Map;

class AnalyticsImpl extends Analytics {

    private AnalyticsImpl() {
    }

    /**
     * Returns a new instance on every call; Analytics.init calls it once under its lock and keeps
     * the result.
     */
    static Analytics getInstance() {
        return new AnalyticsImpl();
    }

    /**
     * Null until getPrivacyTrapsManager first runs; tests can assign it beforehand so that method
     * reuses it.
     */
    @VisibleForTesting
    PrivacyTrapsManager privacyTrapsManager;

    @Override
    void startSnoopy(@NonNull YSNSnoopy.YSNTypeSafeMap properties) {
        // Consent is added before start so the tracker begins with the current GDPR flag and
        // consent record; this relies on init having already set context.
        properties.put(YSNSnoopy.OPTIONS_KEY.FLURRY_CONSENT, getLatestConsent());
        DelegateToSnoopy.start(properties);
    }

    @Override
    void logDirectEvent(@NonNull String name,
                               @Nullable EventParamMap params,
                               @IntRange(from = 0, to = 100) int samplingPercentage) {
        DelegateToSnoopy.logDirectEvent(name, params, samplingPercentage);
    }

    @Override
    void logEvent(@NonNull String name,
                         @NonNull Config.EventType eventType,
                         @NonNull Config.EventTrigger eventTrigger,
                         @Nullable EventParamMap params) {
        DelegateToSnoopy.logEvent(name, eventType, eventTrigger, params);
    }

    @Override
    void logTelemetry(@NonNull String op,
                             @NonNull String url,
                             long timeInMill,
                             int statusCode,
                             @NonNull TelemetryParamMap params) {
        DelegateToSnoopy.logTelemetry(op, url, timeInMill, statusCode, params);
    }

    @Override
    void logDurationEvent(@NonNull String duration,
                                 long time,
                                 @NonNull ColdStartParamMap params) {
        DelegateToSnoopy.logDurationEvent(duration, time, params);
    }

    @Override
    void logLocationEvent(@NonNull Location location, @Nullable EventParamMap params) {
        DelegateToSnoopy.logLocationEvent(location, params);
    }

    @Override
    void logMemoryStats(@NonNull String name, @NonNull Context context) {
        DelegateToSnoopy.logMemoryStats(name, context);
    }

    @NonNull
    @Override
    String applicationSpaceId() {
        return DelegateToSnoopy.applicationSpaceId();
    }

    //******  Privacy related methods ***********/
    private String flurrySecureId;

    @VisibleForTesting
    final OathAgent.GUIDFetchListener guidFetchListener = new OathAgent.GUIDFetchListener() {
        @Override
        public void onGUIDFetched(String secureId) {
            // Until this callback fires, the id is null and getIdentifiers returns an empty map.
            flurrySecureId = secureId;
        }
    };

    @Override
    void registerFlurryGuidListener() {
        OathAgent.registerGUIDFetchListener(guidFetchListener);
    }

    @Override
    void setupPrivacy() {
        // The logger is installed before registering, so privacy-module events are routed through
        // PrivacyLogger into the public logging API.
        PrivacyLog.initLogger(new PrivacyLogger());
        PrivacyManager.registerClient(this);
        getPrivacyTrapsManager().registerConsentListener(this, null);
    }

    @Override
    public Map<String, String> getIdentifiers() {
        Map<String, String> identifiers = new HashMap<>();
        // A null or empty id adds nothing, while an id "abc" yields {flurry_guid=abc}; a new map
        // is returned on each call.
        if (flurrySecureId != null && flurrySecureId.length() > 0) {
            identifiers.put("flurry_guid", flurrySecureId);
        }
        return identifiers;
    }

    @Override
    public void onConsentChanged() {
        // Recomputes consent from the traps manager rather than reusing an earlier one, so the
        // latest record is sent.
        FlurryAgent.updateFlurryConsent(getLatestConsent());
    }

    PrivacyTrapsManager getPrivacyTrapsManager() {
        if (privacyTrapsManager == null) {
            privacyTrapsManager = (PrivacyTrapsManager) PrivacyTrapsManager.with(context);
        }
        return privacyTrapsManager;
    }

    Consent getLatestConsent() {
        // Both getPrivacyTrapsManager calls return the same cached manager, so the fresh consent
        // object reflects that manager's state at this moment.
        return new OathConsent(true, getPrivacyTrapsManager().isGDPR(), getPrivacyTrapsManager().getConsentRecord());
    }
}
