/*
 * Argument check helper: a false expression throws IllegalArgumentException with the caller's
 * message; a true one does nothing.
 */
package com.garrobex.mobile.sdk.player.utils;

import android.support.annotation.NonNull;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression, @NonNull String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
