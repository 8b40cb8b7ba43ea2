/*
 * Groups the analytics API's settings as enums. Each enum holds the Snoopy, telemetry or plain
 * string value it stands for in a package-private field, so callers outside the package choose
 * enum constants while the mapping stays inside the package. The two nested key classes hold typed
 * TypeSafeMap keys for event and telemetry parameters. Each key's type parameter fixes what value
 * that parameter may hold.
 */
package com.quatador.mobile.analytics;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap.Key;
import com.yahoo.mobile.client.share.telemetry.TelemetryLog;

import java.util.List;
import java.util.Map;

/**
 * Settings and parameter keys of the analytics API, each mapped onto its Snoopy counterpart.
 */
public final class Config {

    /**
     * Throwing rather than leaving the constructor empty also stops an instance being made through
     * reflection.
     */
    private Config() {
        throw new UnsupportedOperationException();
    }

    public enum EventType {
        STANDARD(YSNSnoopy.YSNEventType.STANDARD),
        /**
         * Maps onto Snoopy's SCREENVIEW, which is spelt without the underscore.
         */
        SCREEN_VIEW(YSNSnoopy.YSNEventType.SCREENVIEW);

        final YSNSnoopy.YSNEventType eventType;

        EventType(YSNSnoopy.YSNEventType eventType) {
            this.eventType = eventType;
        }
    }

    public enum EventTrigger {
        UNCATEGORIZED(YSNSnoopy.YSNEventTrigger.UNCATEGORIZED),
        SCREEN_VIEW(YSNSnoopy.YSNEventTrigger.SCREEN_VIEW);

        final YSNSnoopy.YSNEventTrigger eventTrigger;

        EventTrigger(YSNSnoopy.YSNEventTrigger eventTrigger) {
            this.eventTrigger = eventTrigger;
        }
    }

    /**
     * Why an event is logged. Only USER_ANALYTICS (1) events reach Flurry; Snoopy's own events
     * use 2 and 3.
     */
    public enum ReasonCode {
        USER_ANALYTICS(1);

        /**
         * The numeric code itself, not the ordinal, which would be 0 for USER_ANALYTICS.
         */
        final int value;

        ReasonCode(int value) {
            this.value = value;
        }
    }

    public enum Environment {
        DEVELOPMENT(YSNSnoopy.YSNEnvironment.DEVELOPMENT),
        PRODUCTION(YSNSnoopy.YSNEnvironment.PRODUCTION);

        final YSNSnoopy.YSNEnvironment environment;

        Environment(YSNSnoopy.YSNEnvironment environment) {
            this.environment = environment;
        }
    }

    public enum Flavor {
        APP("app"),
        SDK("sdk");

        /**
         * Unlike the other enums, Flavor wraps a plain string rather than a Snoopy value.
         */
        final String flavor;

        Flavor(String flavor) {
            this.flavor = flavor;
        }
    }

    public enum LogLevel {
        NONE(YSNSnoopy.YSNLogLevel.YSNLogLevelNone),
        BASIC(YSNSnoopy.YSNLogLevel.YSNLogLevelBasic),
        VERBOSE(YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose);

        final YSNSnoopy.YSNLogLevel level;

        LogLevel(YSNSnoopy.YSNLogLevel level) {
            this.level = level;
        }
    }

    /**
     * Cold start measurements; the name is the event name.
     */
    public enum ColdStart {
        COLD_START(TelemetryLog.COLD_START_EVENT_NAME),
        FRESH_CONTENT(TelemetryLog.COLD_START_FRESH_CONTENT_EVENT_NAME),
        STALE_CONTENT(TelemetryLog.COLD_START_STALE_CONTENT_EVENT_NAME),
        NO_CONTENT(TelemetryLog.COLD_START_NO_CONTENT_EVENT_NAME);

        private final String name;

        ColdStart(String name) {
            this.name = name;
        }

        /**
         * String conversion of a constant yields its telemetry event name rather than the
         * constant's own name; for example, FRESH_CONTENT prints TelemetryLog's fresh-content
         * event name, not "FRESH_CONTENT".
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys of EventParamMap.
     */
    public static final class EventParam {
        /**
         * Each key pairs a parameter name with a value type, so USER_INTERACTION holds a Boolean
         * and SPACE_ID a Long without casts.
         */
        public static final Key<Boolean> USER_INTERACTION = new Key<>("userInteraction");
        public static final Key<ReasonCode> REASON_CODE = new Key<>("reasonCode");
        public static final Key<Long> SPACE_ID = new Key<>("spaceId");
        public static final Key<String> SDK_NAME = new Key<>("sdkName");
        public static final Key<List<Map<String, String>>> LINKED_VIEWS = new Key<>("linkedViews");
        /**
         * Values here may be of any type, while TelemetryParam's key of the same name accepts
         * string values only.
         */
        public static final Key<Map<String, ?>> CUSTOM_PARAMS = new Key<>("customParams");
        public static final Key<String> LOG_DIRECT_HOST_NAME = new Key<>("logDirectHostName");

        /**
         * Holder of constants only; not instantiable.
         */
        private EventParam() {
        }
    }

    /**
     * Keys of TelemetryParamMap and ColdStartParamMap.
     */
    public static final class TelemetryParam {
        public static final Key<Boolean> APP_STATE = new Key<>("appState");
        public static final Key<Boolean> IGNORE_SAMPLING = new Key<>("ignoreSampling");
        public static final Key<Integer> NUMBER_OF_RETRIES = new Key<>("numberOfRetries");
        /**
         * Byte counts and timings take Long values, while NUMBER_OF_RETRIES takes an Integer.
         */
        public static final Key<Long> START_TIME_IN_MILLIS = new Key<>("startTimeInMillis");
        public static final Key<Long> BYTES_RECEIVED = new Key<>("bytesReceived");
        public static final Key<Long> BYTES_SENT = new Key<>("bytesSent");
        public static final Key<Long> CONNECT = new Key<>("connect");
        public static final Key<Long> SSL_TIME = new Key<>("sslTime");
        public static final Key<Long> DNS_RESOLUTION = new Key<>("dnsResolution");
        public static final Key<Long> FIRST_BYTE = new Key<>("firstByte");
        public static final Key<Long> UPLOAD = new Key<>("upload");
        public static final Key<String> NETWORK_TYPE = new Key<>("networkType");
        public static final Key<String> REQUEST_ID = new Key<>("requestId");
        public static final Key<String> SESSION_ID = new Key<>("sessionId");
        public static final Key<String> SERVER_IP = new Key<>("serverIp");
        /**
         * Same name string as EventParam.CUSTOM_PARAMS but a separate key object with a narrower
         * value type.
         */
        public static final Key<Map<String, String>> CUSTOM_PARAMS = new Key<>("customParams");

        /**
         * Holder of constants only; not instantiable.
         */
        private TelemetryParam() {
        }
    }
}
