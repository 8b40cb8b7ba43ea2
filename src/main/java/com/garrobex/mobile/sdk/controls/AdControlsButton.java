/*
 * Names the two buttons that ad controls report through onButtonClick.
 */
package com.garrobex.mobile.sdk.controls;

public enum AdControlsButton {
    PLAY, PAUSE
}
