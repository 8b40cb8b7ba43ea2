package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.KeyValueContainer;

/**
 * The clicked view's rect and the click position, as key-value pairs.
 */
public class ClickInfo extends KeyValueContainer {
}
