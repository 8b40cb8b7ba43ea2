package com.flurry.android;

import java.util.Map;

/**
 * Stand-in for the Flurry SDK's consent class (the Flurry SDK is not served by a registry): the
 * GDPR scope and consent strings that OathConsent fills in and the agent carries.
 */
public abstract class Consent {
    protected boolean isGdprScope;
    protected Map<String, String> consentStrings;

    public boolean isGdprScope() {
        return isGdprScope;
    }
}
