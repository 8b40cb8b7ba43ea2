package com.yahoo.uda.yi13n;

import android.app.Application;

import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

import java.util.Properties;

/**
 * Holds the one YI13N instance of the app.
 */
public class YI13NFactory {
    private static YI13N sDefault;

    /**
     * Creates the instance on its own executor queue and starts it with forceRefreshAsync; later
     * calls return that same instance. config must hold "appspid".
     */
    public static synchronized YI13N createDefault(Properties config, Application app) {
        if (sDefault == null) {
            // Set before the refresh starts, since the components reach it through getDefault().
            sDefault = new YI13NImpl(new ExecutorQueue("YI13N", 16), null, null, null, null, null, null, null, config, app);
            sDefault.forceRefreshAsync(null);
        }
        return sDefault;
    }

    /**
     * The instance made by createDefault, or null before it.
     */
    public static synchronized YI13N getDefault() {
        return sDefault;
    }
}
