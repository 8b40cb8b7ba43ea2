package com.flurry.android.oath;

import android.support.annotation.Nullable;

import com.flurry.android.Consent;

import java.util.Map;

public final class OathConsent extends Consent {

    private boolean isLICNEnabled;

    /**
     * Constructs an Oath Consent object
     *
     * @param isLicnEnabled whether LICN is enabled
     * @param isGdprScope   whether user is in scope of gdpr
     * @param consentStrings  A Map of consent strings; must not be null or empty when in scope
     *                      of GDPR and LICN is not enabled
     */
    public OathConsent(final boolean isLicnEnabled, final boolean isGdprScope, @Nullable final Map<String, String> consentStrings) throws IllegalArgumentException {
        // Valid when LICN is enabled, when out of GDPR scope, or with at least one consent string.
        // For example, (false, true, empty map) throws, while (false, false, null) passes.
        if (!isOathConsentValid(isLicnEnabled, isGdprScope, consentStrings)) {
            throw new IllegalArgumentException("Consent strings can not be null or empty when in scope of GDPR");
        }
        this.isLICNEnabled = isLicnEnabled;
        this.isGdprScope = isGdprScope;
        // The caller's map is kept by reference, so later changes to it show through this consent.
        this.consentStrings = consentStrings;
    }

    /**
     * Returns whether LICN is enabled through the OathConsent constructor
     *
     * @return whether LICN is enabled.
     */
    public boolean isLICNEnabled() {
        return isLICNEnabled;
    }

    private boolean isOathConsentValid(final boolean isLicnEnabled, final boolean isGdprScope, final @Nullable Map<String, String> consentStrings) {
        return isLicnEnabled || !isGdprScope || (consentStrings != null && !consentStrings.isEmpty());
    }
}
