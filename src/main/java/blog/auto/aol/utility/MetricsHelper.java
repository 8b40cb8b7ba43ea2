package blog.auto.aol.utility;

import blog.auto.aol.AutoblogMetricsApplication;

import java.util.Map;

/**
 * The screens' one entry to analytics: page views and events go to AutoblogMetricsApplication.
 */
public class MetricsHelper {

    public static void trackPageView(String pageName, Map<String, String> params) {
        AutoblogMetricsApplication.pageview(pageName, params);
    }

    public static void trackEvent(String eventName, Map<String, String> params) {
        AutoblogMetricsApplication.event(eventName, params);
    }
}
