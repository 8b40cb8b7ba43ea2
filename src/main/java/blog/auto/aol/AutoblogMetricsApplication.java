/*
 * Starts the analytics library when the app process is created, using the app id and a 10-second
 * session timeout. event(name, params) and both pageview overloads pass through
 * sendOathAnalyticsEvent, which strips a leading amc. from each parameter key before logging.
 * click, event(name) and the hooks pause, resume, start and stop send nothing, and the hooks only
 * write to the log.
 */
package blog.auto.aol;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.helper.EventParamMap;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AutoblogMetricsApplication extends MultiDexApplication {
    private static final String TAG = "AutoblogMetricsApplication";
    // Used to cleanup the metrics param keys
    public static Pattern paramCleanupPattern = Pattern.compile("^amc\\.");

    // Used to cleanup the metrics name keys
    public static Pattern nameCleanupPattern = Pattern.compile("^\\w+:");

    // The app's analytics id: its YI13N space id and Flurry API key
    private static final String ANALYTICS_APP_ID = "1197806870";
    /**
     * 10000 ms, so a session ends after 10 seconds without activity.
     */
    private static final long ANALYTICS_SESSION_TIMEOUT_MILLIS = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Autoblog: ", "App created");
        OathAnalytics.with(this, ANALYTICS_APP_ID, ANALYTICS_SESSION_TIMEOUT_MILLIS).init();
    }

    public static void click(String name) { click(name, null); }
    public static void click(String name, Map<String, String> params)
    {

    }

    public static void event(String name) { }
    public static boolean event(String name, Map<String, String> params)
    {
        return sendOathAnalyticsEvent(name, params, Config.EventTrigger.UNCATEGORIZED, Config.EventType.STANDARD);
    }

    /**
     * An empty map takes the same path as null in sendOathAnalyticsEvent, so only the default
     * parameters are sent.
     */
    public static boolean pageview(String page) { return pageview(page, new HashMap<String, String>()); }

    public static boolean pageview(String page, Map<String, String> params)
    // Tracks a page view.
    {
        return sendOathAnalyticsEvent(page, params, Config.EventTrigger.SCREEN_VIEW, Config.EventType.SCREEN_VIEW);
    }

    public static void pause()
    {
        Log.d("Autoblog: ", "App pausing");
    }

    public static void resume(Context context)
    {
        Log.d("Autoblog: ", "App resuming");
    }

    public static void start(Context context)
    {
        Log.d("Autoblog: ", "App starting");
    }

    public static void stop(Context context)
    {
        Log.d("Autoblog: ", "App stopping");
    }

    public static boolean sendOathAnalyticsEvent(String name, Map<String, String> params, Config.EventTrigger eventTrigger, Config.EventType eventType)
    {
        EventParamMap eventParamMap = EventParamMap.withDefaults();

        // A null or empty params map skips the cleanup and leaves only the defaults from
        // withDefaults().
        if (params != null && params.size() > 0)
        {
            Map cleanParams = new HashMap<>();

            for (String param : params.keySet())
            {
                Object value = params.get(param);

                // Only a leading amc. is removed: amc.pageType becomes pageType, while x.amc.y
                // stays as it is. If both amc.a and a are present they merge into one key, and
                // whichever the HashMap iteration reaches last wins.
                cleanParams.put(
                        paramCleanupPattern.matcher(param).replaceAll(""),
                        value);
            }

            eventParamMap.customParams(cleanParams);
        }

        OathAnalytics.logEvent(name, eventType, eventTrigger, eventParamMap);
        // Always returns true, whatever logEvent did.
        return true;
    }



}
