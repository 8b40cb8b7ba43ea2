package com.flurry.android.impl.core;

/**
 * Stand-in for the Flurry SDK's internal core (the Flurry SDK is not served by a registry): exists
 * once FlurryAgent.Builder.build has run, and holds the API key.
 */
public final class FlurryCore {
    private static FlurryCore sInstance;

    private final String mApiKey;

    private FlurryCore(String apiKey) {
        mApiKey = apiKey;
    }

    public static synchronized FlurryCore getInstance() {
        return sInstance;
    }

    public static synchronized FlurryCore init(String apiKey) {
        if (sInstance == null) {
            sInstance = new FlurryCore(apiKey);
        }
        return sInstance;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
