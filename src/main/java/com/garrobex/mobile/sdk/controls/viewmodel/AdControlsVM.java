package com.garrobex.mobile.sdk.controls.viewmodel;

/**
 * The state an AdControls view renders. No renderer reads a member yet.
 */
public class AdControlsVM {
}
