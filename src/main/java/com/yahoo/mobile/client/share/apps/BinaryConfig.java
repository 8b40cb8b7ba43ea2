package com.yahoo.mobile.client.share.apps;

import android.content.Context;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *
 * BinaryConfig
 *
 * This is a class to access any properties files bundled with
 * the binary. The default binConfFilename is binconfig.properties,
 * one can pass in a different one using the getInstance(String, Context)
 * static method. Possible use case would be application downloads a config
 * file for a client to read.
 */
public class BinaryConfig extends Properties {
    
    private static final long serialVersionUID = 6710874541010202325L;

    private static final String TAG = "binconfig";
    
    private static final String FILENAME_BIN_CONFIG_DEFAULTS = "binconfig.default.properties";
    private static final String FILENAME_BIN_CONFIG = "binconfig.properties";

    private String mBinConfigPath = null;

    @Override
    public int hashCode() {
        final int prime = 31;
        // Includes the loaded properties through super, plus the path, matching equals.
        int result = super.hashCode();
        result = prime * result + ((mBinConfigPath == null) ? 0 : mBinConfigPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof BinaryConfig))
            return false;
        BinaryConfig other = (BinaryConfig) obj;
        if (mBinConfigPath == null) {
            if (other.mBinConfigPath != null)
                return false;
        } else if (!mBinConfigPath.equals(other.mBinConfigPath))
            return false;
        return true;
    }

    /**
     * volatile so the double-checked test in getInstance never sees a partly built instance.
     */
    private static volatile BinaryConfig sInstance;

    /**
     * Private constructor. Use getInstance(String, Context) method
     * to retrieve an instance.
     * 
     * @param configPath
     * @param defaultsPath
     * @param appContext
     */
    private BinaryConfig(String configPath, String defaultsPath, Context appContext) {
        mBinConfigPath = configPath;
        boolean defaultLoaded = false;

        // Load the bundled defaults, if any
        if (!Util.isEmpty(defaultsPath)) {
            InputStream inputStream = null;
            try {
                Properties defaultProperties = new Properties();

                inputStream = appContext.getAssets().open(defaultsPath);

                if (inputStream != null) {
                    defaultProperties.load(inputStream);
                    // Defaults go in first. The load below then overwrites any key present in both
                    // files.
                    this.putAll(defaultProperties);
                    defaultLoaded = true;
                }
            } catch (Exception e) {
                // A defaults file that cannot be opened or read is only logged, and construction
                // goes on.
                if (Log.sLogLevel <= android.util.Log.VERBOSE) {
                    Log.v(TAG, "No binary config defaults found from: " + defaultsPath);
                }
            } finally {
                closeQuietly(inputStream);
            }
        }

        // Load values from the actual config file
        InputStream inStream = null;
        try {
            inStream = appContext.getAssets().open(mBinConfigPath);
            if (inStream != null) {
                this.load(inStream);
            }
        } catch (Exception e) {
            // If the config file cannot be read, only the defaults remain, or the set is empty.
            if (Log.sLogLevel <= android.util.Log.VERBOSE) {
                // Differentiate log cases
                if (defaultLoaded) {
                    Log.v(TAG, "Binary config loaded from defaults only from: " + defaultsPath);
                } else {
                    Log.v(TAG, "Unable to find binary config");
                }
            }
        } finally {
            closeQuietly(inStream);
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns a handle to an instance of this class. This signifies if this
     * IS the first time getInstance(Context) call was made.
     * 
     * This class assumes that Application Context will not change. If this is
     * not the first time you are calling getInstance, then you pass in the same
     * config properties file path, one object will be returned back to you. If
     * you use a different config properties file path, a new object will be
     * returned to you.
     * 
     * Hereafter, you can create classes that use this without having to pass
     * in the "App Context" every time.
     * 
     * @param appContext
     * @return
     */
    public static BinaryConfig getInstance(Context appContext) {
        // Switching back to the default path after a custom one reloads both files.
        return getInstance(FILENAME_BIN_CONFIG, FILENAME_BIN_CONFIG_DEFAULTS, appContext);
    }

    public static synchronized BinaryConfig getInstance(String configPath, Context appContext) {
        // A null path reuses any existing instance. A different path replaces the shared one,
        // while objects already handed out keep their old contents.
        if (sInstance == null
                || (configPath != null && !configPath.equals(sInstance.mBinConfigPath))) {

            // No defaults file is loaded on this path. The class lock is the one the locked
            // variant takes.
            sInstance = new BinaryConfig(configPath, null, appContext);
        }
        return sInstance;
    }

    private static BinaryConfig getInstance(String binConfFilename, String binDefaultFilename,
            Context appContext) {
        if (sInstance == null
                || (binConfFilename != null && !binConfFilename.equals(sInstance.mBinConfigPath))) {
            synchronized (BinaryConfig.class) {
                // Checked again under the lock so two threads never both build an instance.
                if (sInstance == null
                        || (binConfFilename != null && !binConfFilename
                                .equals(sInstance.mBinConfigPath))) {
                    sInstance = new BinaryConfig(binConfFilename, binDefaultFilename, appContext);
                }
            }
        }
        return sInstance;
    }
    
}
