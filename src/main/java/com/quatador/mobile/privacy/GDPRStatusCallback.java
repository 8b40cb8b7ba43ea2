package com.quatador.mobile.privacy;

/**
 * Result of the GDPR jurisdiction check; called on the thread-pool worker.
 */
public interface GDPRStatusCallback {
    void success(boolean isGdpr);

    void failure(Exception e);
}
