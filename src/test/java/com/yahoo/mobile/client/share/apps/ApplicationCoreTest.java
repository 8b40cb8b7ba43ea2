/*
 * Checks that ApplicationCore reads the app's configuration: the user agent prefix, an integer
 * config found by resource id and by name, -1 for an unknown name, and no formatted git hashes. A
 * second test checks BinaryConfig's environment and build_type properties.
 */
package com.yahoo.mobile.client.share.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yahoo.mobile.client.android.libs.yapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsConfigResourcesAndBuildsTheUserAgent() {
        // Initialized with the application before any of the lookups below.
        ApplicationCore.initialize(app);
        String userAgent = new ApplicationCore().getUAC().getUserAgent(app);
        assertTrue(userAgent, userAgent.startsWith("YahooMobile/1.0 (Autoblog; "));
        assertEquals(250000, ApplicationCore.getIntConfig(app, R.integer.LOG_FILE_MAX_SIZE));
        assertEquals(250000, ApplicationCore.getIntConfig(app, "LOG_FILE_MAX_SIZE"));
        // An unknown name yields -1 rather than an exception.
        assertEquals(-1, ApplicationCore.getIntConfig(app, "NO_SUCH_CONFIG"));
        // no GIT_HASHES entry is configured
        assertNull(ApplicationBase.formatGITHashes());
    }

    @Test
    public void binaryConfigLoadsDefaultsAndItsOwnFile() {
        // The expected values come from the defaults merged with the configuration's own file.
        BinaryConfig config = BinaryConfig.getInstance(app);
        assertEquals("production", config.getProperty("environment"));
        assertEquals("release", config.getProperty("build_type"));
    }
}
