package com.garrobex.mobile.sdk.player.model;

/**
 * Thrown when a response holds no usable data, such as a VAST document without an ad.
 */
public class EmptyDataException extends Exception {
}
