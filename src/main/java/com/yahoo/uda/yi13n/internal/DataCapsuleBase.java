package com.yahoo.uda.yi13n.internal;

/**
 * Base of every piece of data a provider hands to its observers.
 */
public class DataCapsuleBase {
}
