package com.flurry.android.impl.core;

import android.content.Context;

/**
 * Stand-in for the Flurry SDK's internal core (the Flurry SDK is not served by a registry): exists
 * once FlurryAgent.Builder.build has run, and holds the context and the API key.
 */
public final class FlurryCore {
    private static FlurryCore sInstance;

    private final Context mContext;
    private final String mApiKey;

    private FlurryCore(Context context, String apiKey) {
        mContext = context;
        mApiKey = apiKey;
    }

    public static synchronized FlurryCore getInstance() {
        return sInstance;
    }

    public static synchronized FlurryCore init(Context context, String apiKey) {
        if (sInstance == null) {
            sInstance = new FlurryCore(context.getApplicationContext(), apiKey);
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
