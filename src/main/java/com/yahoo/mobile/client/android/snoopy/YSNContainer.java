package com.yahoo.mobile.client.android.snoopy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Gets the container type of the application<br/><br/>
 * Container type could be APP, WATCH or others. Container type is an optional parameter but knowing the type
 * helps to understand user behavior better.
 */
@Deprecated
public class YSNContainer {

    private static final String CONTAINER_APP = "app";
    private static final String CONTAINER_WATCH = "watch";
    private static final String CONTAINER_NOTIFICATION = "notification";
    private static final String CONTAINER_TV = "tv";
    private static final String CONTAINER_UNKNOWN = "unknown";

    private Context mContext;
    /**
     *
     * c'tor
     * @param context  context used
     */
    public YSNContainer(Context context) {
        mContext = context;
    }

    /**
     * Gets the container type of the context
     *
     * @return value of {@link ContainerType} indicating type of the container
     */
    public ContainerType getContainerType() {
        // Only WATCH or APP is ever returned; NOTIFICATION, TV and UNKNOWN are never produced
        // here.
        if (isWatch()) {
            return ContainerType.WATCH;
        } else {
            return ContainerType.APP;
        }
    }

    private boolean isTablet() {
        int screenSize = mContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    @SuppressLint("InlinedApi")
    private boolean isWatch() {
        // Below API 20 a device is never reported as a watch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Keeps only the UI mode type bits, so night-mode and other bits do not affect the
            // match.
            return ((mContext.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH);
        }
        return false;
    }

    /**
     * Type of container
     */
    public static enum ContainerType {

        /**
         * Application type of container
         */
        APP(CONTAINER_APP),

        /**
         * Watch type of container
         */
        WATCH(CONTAINER_WATCH),

        /**
         * Notification type of container
         */
        NOTIFICATION(CONTAINER_NOTIFICATION),

        /**
         * TV type of container
         */
        TV(CONTAINER_TV),
        UNKNOWN(CONTAINER_UNKNOWN);

        /**
         *
         * @param container the container
         */
        private ContainerType(String container) {
            mContainerType = container;

        }

        private String mContainerType;

        /**
         * Returns the lowercase label, which YSNAppLifecycleEventGenerator caches as the container
         * type.
         */
        @Override
        public String toString() {
            return mContainerType;
        }

    }
}
