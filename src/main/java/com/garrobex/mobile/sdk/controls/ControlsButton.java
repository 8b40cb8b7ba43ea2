/*
 * Lists the player control buttons, from playback to seeking and compass.
 */
package com.garrobex.mobile.sdk.controls;

public enum ControlsButton {
    PLAY, PAUSE, REPLAY, NEXT, PREVIOUS, SEEK_FORWARD, SEEK_BACKWARD, COMPASS
}
