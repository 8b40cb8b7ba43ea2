/*
 * Contract for privacy traps per account: reading a cached trap, fetching, clearing and dismissing
 * one. It also covers GDPR status checks, either through a callback or with no arguments, and the
 * stored consent record, whose listeners are registered together with a Handler held in a
 * WeakReference. Several calls declare IllegalArgumentException for arguments they refuse.
 */
package com.quatador.mobile.privacy;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Privacy traps, GDPR status and the consent record of an account; see {@link PrivacyTrapsManager#with}.
 */
public interface IPrivacyTrapsManager {
    @Nullable
    Uri getCachedTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException;

    void fetchTrap(@Nullable IPrivacyAccount account, @Nullable Map<String, String> queryParams, @NonNull TrapsCallback trapsCallback)
            throws IllegalArgumentException;

    void clearTrap(@NonNull Uri uri) throws IllegalArgumentException;

    void onDismissTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException;

    /**
     * Unlike the one-argument form, this overload passes extra done-url parameters and declares no
     * IllegalArgumentException.
     */
    void onDismissTrap(@Nullable IPrivacyAccount account, @NonNull Map<String, String> doneUrlParams);

    /**
     * Takes an optional callback for the result, as well as returning a boolean directly.
     */
    boolean isGDPR(@Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback);

    boolean isGDPR();

    @NonNull
    Map<String, String> getConsentRecord();

    void registerConsentListener(IConsentListener listener, WeakReference<Handler> handler);

    void unregisterConsentListener(IConsentListener listener);
}
