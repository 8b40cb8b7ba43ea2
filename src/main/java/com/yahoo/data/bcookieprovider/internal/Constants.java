package com.yahoo.data.bcookieprovider.internal;

/**
 * Values shared by the B-cookie provider's classes.
 */
public class Constants {

    /** The 32 characters a B cookie is written in, one for each 5-bit group of its key. */
    public static final char[] ENCODE_ARRAY = "0123456789abcdefghijklmnopqrstuv".toCharArray();

    /** Max age of the cookies the provider builds. */
    public static final int ONE_YR_SECONDS = 365 * 24 * 60 * 60;
}
