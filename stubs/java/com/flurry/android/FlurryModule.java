package com.flurry.android;

/**
 * Stand-in for the Flurry SDK's module marker interface (the Flurry SDK is not served by a
 * registry); modules are handed to FlurryAgent.Builder.withModule.
 */
public interface FlurryModule {
}
