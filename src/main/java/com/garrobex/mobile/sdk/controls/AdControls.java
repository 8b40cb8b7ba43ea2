/*
 * Defines the ad controls contract: render draws from a view model, and clicks or taps go back
 * through the listener.
 */
package com.garrobex.mobile.sdk.controls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.garrobex.mobile.sdk.controls.viewmodel.AdControlsVM;

public interface AdControls {

    interface Listener {
        void onButtonClick(@NonNull AdControlsButton buttonType);
        void onTap();
    }

    void render(@NonNull AdControlsVM viewModel);

    /**
     * The listener parameter is annotated as nullable.
     */
    void setListener(@Nullable Listener listener);

    @NonNull
    View getView();
}
