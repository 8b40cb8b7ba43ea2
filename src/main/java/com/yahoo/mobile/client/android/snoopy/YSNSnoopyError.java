package com.yahoo.mobile.client.android.snoopy;

/**
 * Errors reported to the cookie callbacks of YIDCookie.
 */
public enum YSNSnoopyError {
    SNOOPY_ERR_BC_INVALID_FORMAT,
    SNOOPY_ERR_BC_MATCH_NOTFOUND,
    SNOOPY_ERR_UNKNOWN_YI13N_ERROR
}
