package com.quatador.mobile.privacy;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A signed-in user, handed in by the host app. A null account stands for the device.
 */
public interface IPrivacyAccount {
    /**
     * @return the user's GUID; an empty one is filed under the device.
     */
    String getGUID();

    /**
     * @return headers that authorise the user's GUCE requests, or null.
     */
    @Nullable
    Map<String, String> getAuthorizationHeaders();
}
