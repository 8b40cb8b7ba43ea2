package com.garrobex.mobile.sdk.controls.viewmodel;

/**
 * The state that AdControls.render shows.
 */
public class AdControlsVM {
}
