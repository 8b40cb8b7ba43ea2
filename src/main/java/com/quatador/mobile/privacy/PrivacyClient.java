package com.quatador.mobile.privacy;

import java.util.Map;

/**
 * A client of the privacy SDK, registered with {@link PrivacyManager#registerClient}, that hands
 * its own identifiers to the consent and dashboard requests.
 */
public interface PrivacyClient {
    /**
     * @return the client's identifiers, keyed by identifier type.
     */
    Map<String, String> getIdentifiers();
}
