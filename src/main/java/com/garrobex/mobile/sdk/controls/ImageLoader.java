/*
 * Loads an image URL, which may be null, into an ImageView; cancelling is keyed by that view.
 */
package com.garrobex.mobile.sdk.controls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public interface ImageLoader {

    void load(@Nullable String imageUrl, @NonNull ImageView targetView);
    void cancelLoad(@NonNull ImageView targetView);
}
