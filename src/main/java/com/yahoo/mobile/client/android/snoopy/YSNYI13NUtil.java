package com.yahoo.mobile.client.android.snoopy;

import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;

/**
 * Access to the YI13N instance that YSNSnoopy.start builds.
 */
public final class YSNYI13NUtil {

    private YSNYI13NUtil() {
    }

    /**
     * Null until YSNSnoopy has started.
     */
    public static YI13N getYI13NInstance() {
        return YI13NFactory.getDefault();
    }
}
