package com.quatador.mobile.privacy;

/**
 * Told when a changed consent record is stored.
 */
public interface IConsentListener {
    void onConsentChanged();
}
