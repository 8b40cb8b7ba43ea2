package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds app-wide configuration in a static map, filled from XML resources named in manifest
 * meta-data and from setConfig. It also caches version and user-agent values.
 */
@Deprecated
public class ApplicationBase extends Application {
    // This is deprecated and the instance is written by the constructor.
    // Will keep the logic untouched since there are consumers using this class still.
    /** Singular instance of the application */
    @Deprecated
    private static ApplicationBase _instance;
    
    /** Configuration variable actual values. */
    protected static Map<String, Object> lConfigCopy;


    private static final String STRING_CONFIG = "Config", STRING_TYPE = "type", STRING_ID = "id",
            STRING_VALUE = "value", TYPE_BOOLEAN = "boolean", TYPE_STRING = "String",
            TYPE_INT = "int", TYPE_CHAR = "char", TYPE_BYTE = "byte", TYPE_SHORT = "short",
            TYPE_LONG = "long", TYPE_FLOAT = "float", TYPE_DOUBLE = "double",
            APP_CONFIG_METADATA_KEY = "yappconfig",
            LIB_CONFIG_METADATA_KEY_PREFIX = "ylibconfig_", TAG = "ApplicationBase";
    
    /** Constants for build type */
    public static final String BUILD_TYPE_DEVEL = "devel", BUILD_TYPE_QA = "qa",
            BUILD_TYPE_PRODUCTION = "production", BUILD_TYPE_UNSET = "unset";
    
    /**
     * This holds the configurations set by the app. These configurations are either imported through the xml
     * resource files referenced from the manifest meta data or are set using {@link #setConfig(HashMap)}.
     */
    static final Map<String, Object> sApplicationConfig = new HashMap<String, Object>();

    private final String configurationTAG = "ApplicationBase - Configuration";

    /**
     * DEPRECATED. Do not use.
     * @return
     *         true or false
    */
    @Deprecated
    public static boolean getBooleanConfig(String key) {
        boolean returnValue = false;
        // Each typed getter returns a sentinel on an empty map or missing key, so a stored value
        // equal to the sentinel cannot be told apart from absence. A value stored under another
        // type throws ClassCastException, for example an "int" entry read with getLongConfig.
        if (!Util.isEmpty(sApplicationConfig)) {
            Boolean value = (Boolean) sApplicationConfig.get(key);
            // Null check before unboxing, so a missing key yields false.
            if (value != null && value) {
                returnValue = true;
            }
        }
        return returnValue;
    }
    
    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or -1 if not.
    */
    @Deprecated
    public static byte getByteConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Byte returnValue;
            if ((returnValue = (Byte) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return -1;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or -1 if not.
    */
    @Deprecated
    public static short getShortConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Short returnValue;
            if ((returnValue = (Short) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return -1;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or -1 if not.
    */
    @Deprecated
    public static int getIntConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Integer returnValue;
            if ((returnValue = (Integer) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return -1;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or -1 if not.
    */
    @Deprecated
    public static long getLongConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Long returnValue;
            if ((returnValue = (Long) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return -1;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or -1 if not.
    */
    @Deprecated
    public static float getFloatConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Float returnValue;
            if ((returnValue = (Float) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return -1;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or -1 if not.
    */
    @Deprecated
    public static double getDoubleConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Double returnValue;
            if ((returnValue = (Double) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return -1;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or an empty space if not.
    */
    @Deprecated
    public static char getCharConfig(String key) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Character returnValue;
            if ((returnValue = (Character) sApplicationConfig.get(key)) != null) {
                return returnValue;
            }
        }
        return ' ';
    }
    

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key value if found or null if not.
     */
    @Deprecated
    public static String getStringConfig(String key) {
        String returnValue = null;
        if (!Util.isEmpty(sApplicationConfig)) {
            returnValue = (String) sApplicationConfig.get(key);
        }
        return returnValue;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The key if found or null if not.
     */
    @Deprecated
    public static <T> ArrayList<T> getArrayListConfig(String key) {
        ArrayList<T> returnValue = null;
        if (!Util.isEmpty(sApplicationConfig)) {
            // A value that is not an ArrayList yields null. Element types are not checked.
            if (sApplicationConfig.get(key) instanceof ArrayList) {
                returnValue = (ArrayList<T>) sApplicationConfig.get(key);
            }
        }
        return returnValue;
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         The string list if found or null if not.
    */
    @Deprecated
    public static String formatGITHashes() {
        // Each array is read as a name/value pair followed by further pairs, e.g.
        // {"app","abc","lib","def"} gives "\napp: abc\n\tlib: def".
        ArrayList<String[]> gitHashes = getArrayListConfig("GIT_HASHES");
        if (gitHashes == null) {
            return null;
        }

        int j;
        StringBuilder message = new StringBuilder();

        for (String[] hashes : gitHashes) {
            // Empty arrays add nothing.
            if (!Util.isEmpty(hashes)) {
                message.append('\n');
                message.append(hashes[0]);
                message.append(": ");
                message.append(hashes[1]);
                if (hashes.length > 2) {
                    for (j = 2; j < hashes.length; j += 2) {
                        message.append("\n\t");
                        message.append(hashes[j]);
                        message.append(": ");
                        message.append(hashes[j + 1]);
                    }
                }
            }
        }
        return message.toString();
    }

    /**
     * DEPRECATED. Do not use.
     * @param config
     *          incoming config
    */
    @Deprecated
    protected static void setConfig(HashMap<String, Object> config) {
        if (config == null) {
            return;
        }
        // The caller's map is kept by reference so loadVariantConfigurations can apply it again
        // after parsing XML. Later edits to that map reach sApplicationConfig only at that point.
        lConfigCopy = config;
        sApplicationConfig.putAll(config);
    }

    /**
     * DEPRECATED. Do not use.
     * @return
     *         the entire key set for current application config
    */
    @Deprecated
    public static Set<String> getConfigKeySet() {
    	// This is the live key set of the shared map, so it reflects later changes.
    	return sApplicationConfig.keySet();
	}
    
   private String mVersionString; // Display String: versionName.versionCode
   private String mVersion;
   private int mVersionCode;

   /**
    * DEPRECATED. Do not use.
   */
   @Deprecated
   private void initVersions() {
       // mVersion doubles as the initialized flag.
       if (mVersion != null) {
           return;
       }
       PackageInfo pInfo = null;
       try {
           pInfo = this.getPackageManager().getPackageInfo(
                   this.getApplicationInfo().packageName, 0);
       } catch (PackageManager.NameNotFoundException e) {
           // Falls back to the notInit values below
       } catch (RuntimeException e) {
           // Falls back to the notInit values below
       }
       if (pInfo != null) {
       	  mVersion = pInfo.versionName;
          mVersionCode = pInfo.versionCode;
          // E.g. versionName "2.1" and versionCode 34 give "2.1.34".
          mVersionString = pInfo.versionName + "." + pInfo.versionCode;
       } else {
       	  // On lookup failure these markers are used, so callers still get non-null strings and a
       	  // code of -1.
       	  mVersion = "notInit";
          mVersionCode = -1;
          mVersionString = "notInit";
       }
   
   }
   
   /**
    * DEPRECATED. Do not use.
    * @return
    *         The current version name
   */
   @Deprecated
   public String getVersion() {
       if (mVersion == null) {
    	   initVersions();
       }
       return mVersion;
   }
   /**
    * DEPRECATED. Do not use.
    * @return
    *         The current version code
   */
   @Deprecated
   public int getVersionCode() {
       if (mVersion == null) {
    	   initVersions();
       }
       return mVersionCode;
   }
   
   /**
    * DEPRECATED. Do not use.
    * @return
    *         The current version name plus the version code
   */
   @Deprecated
   public String getVersionString() {
	   if (mVersion == null) {
		   initVersions();
	   }
       return mVersionString;
   }
   
   /** User-Agent providers for HTTP and Video requests */
   private DefaultUserAgentProvider mUserAgentProvider;

   /**
    * DEPRECATED. Do not use.
    * @return
    *          The current instance
   */
   @Deprecated
   public static ApplicationBase getInstance() {
	   return _instance;
   }
   
   @Deprecated
   @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "This is known to be wrong and it was already deprecated. But currently is sitll used by some consumers.")
   public ApplicationBase() {
       // The static instance is the most recently constructed object. getInstance returns null
       // before any is built.
       _instance = this;
   }
   
   /**
    * DEPRECATED. Do not use instead see {@link ApplicationCore}
    * Loads the configurations and the user agent when the application is created.
   */
   @Override
   @Deprecated
   public void onCreate() {
    super.onCreate();
    loadVariantConfigurations();
    
    getUserAgent(false); // Load UA
        
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        Log.v(TAG, "Init AsyncTask");

        return null;
      }
    };
   }

  /**
   * DEPRECATED. Do not use instead see {@link ApplicationCore}
   * @param force_update
   *         ignored
   * @return
   *         The user agent
  */
  @Deprecated
  public String getUserAgent(boolean force_update) {
        return getUserAgent();
    }

  /**
   * DEPRECATED. Do not use instead see {@link ApplicationCore}
   * @return
   *         The user agent
  */
  @Deprecated
  public String getUserAgent() {
    // Created on first use and reused afterwards, so force_update has no effect.
    if (mUserAgentProvider == null) {
      mUserAgentProvider = new DefaultUserAgentProvider(this);
    }
    return mUserAgentProvider.getUserAgent();
  }

/**
 * DEPRECATED. Do not use instead see {@link ApplicationCore}
 * Load library config
 */
  @Deprecated
  private void loadVariantConfigurations() {
     // Get config from manifest metadata
     ApplicationInfo appInfo = null;
    try {
      // GET_META_DATA is needed or metaData comes back null and nothing is loaded.
      appInfo = getPackageManager().getApplicationInfo(
       getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(configurationTAG,
       "Can not find the meta data from the manifest for the ApplicationBase configuration", e);
    }
    if (appInfo != null) {
      if (appInfo.metaData != null) {
        // Pull out data
        Bundle resourceBundle = appInfo.metaData;
        Set<String> keys = resourceBundle.keySet();
        // Library resources are parsed in the order the meta-data key set yields them. When two
        // libraries define one id, the one parsed later wins.
        for (String key : keys) {
          if (key.startsWith(LIB_CONFIG_METADATA_KEY_PREFIX)) {
            parseAndPopulateConfig(resourceBundle, key);

          }
        }
        // The app's own resource is parsed after all library ones, so an id it defines overrides
        // the same id from any library.
        if(resourceBundle.containsKey(APP_CONFIG_METADATA_KEY)) {
          parseAndPopulateConfig(resourceBundle, APP_CONFIG_METADATA_KEY);
        }
        
        // Since lConfigCopy is the source of truth for previous configuration
        // we have to copy its content into our local configuration.
        if (lConfigCopy != null && !lConfigCopy.isEmpty()) {
          sApplicationConfig.putAll(lConfigCopy);
        }
      }
    }
  }


  /**
   * DEPRECATED. Do not use instead see {@link ApplicationCore}
   * Parse and store library configuration
   */
  @Deprecated
  private void parseAndPopulateConfig(Bundle resourceBundle, String key) {
    try {
      Resources resources = getResources();
      if(resources != null) {
        // The meta-data value must be a reference to an XML resource.
        XmlResourceParser xmlResource = resources.getXml(resourceBundle.getInt(key));
      if (xmlResource != null) {
        String attrName = null, type = null, id = null, value = null;
        int eventType;

          // The first next() moves past START_DOCUMENT. The loop stops at END_DOCUMENT.
          eventType = xmlResource.next();
          do {
            switch (eventType) {
              case XmlPullParser.START_TAG:
              if (xmlResource.getName().equalsIgnoreCase(STRING_CONFIG)) {
                // Cleared at each Config start tag so attributes of an earlier element never carry
                // into one that lacks them.
                attrName = null;
                id = null;
                value = null;
                type = null;
                for (int i = 0; i < xmlResource.getAttributeCount(); i++) {
                  if (STRING_TYPE.equalsIgnoreCase((attrName = xmlResource.getAttributeName(i)))) {
                    type = xmlResource.getAttributeValue(i);
                  } else if (STRING_ID.equalsIgnoreCase(attrName)) {
                    id = xmlResource.getAttributeValue(i);
                  } else if (STRING_VALUE.equalsIgnoreCase(attrName)) {
                    value = xmlResource.getAttributeValue(i);
                  }
                }
              }
              break;
              case XmlPullParser.END_TAG:
              // An entry is stored only at its closing tag, and only when type, id and value were
              // all present. Unknown types are dropped. Tag, attribute and type names match
              // ignoring case, and a later entry with the same id replaces an earlier one.
              if (xmlResource.getName().equalsIgnoreCase(STRING_CONFIG)) {
                if (type != null && id != null && value != null) {
                  if (TYPE_BOOLEAN.equalsIgnoreCase(type)) {
                    // Any text other than "true" (ignoring case) is stored as false.
                    sApplicationConfig.put(id, Boolean.parseBoolean(value));
                  } else if (TYPE_BYTE.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, Byte.parseByte(value));
                  } else if (TYPE_SHORT.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, Short.parseShort(value));
                  } else if (TYPE_INT.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, Integer.parseInt(value));
                  } else if (TYPE_LONG.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, Long.parseLong(value));
                  } else if (TYPE_FLOAT.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, Float.parseFloat(value));
                  } else if (TYPE_DOUBLE.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, Double.parseDouble(value));
                  } else if (TYPE_CHAR.equalsIgnoreCase(type)) {
                    // Only the first character is kept. An empty value stores (char) 0, not the '
                    // ' that getCharConfig returns for a missing key.
                    sApplicationConfig.put(id, new Character( (value != null && value.length() > 0
                     ? value.charAt(0) : (char) 0)));
                  } else if (TYPE_STRING.equalsIgnoreCase(type)) {
                    sApplicationConfig.put(id, value);
                  }

                }
              }
              break;
            }
            eventType = xmlResource.next();
          } while (eventType != XmlPullParser.END_DOCUMENT);
          xmlResource.close();

        }
      } else {
        if (Log.sLogLevel <= android.util.Log.ERROR) {
          Log.e(TAG, "Resouces null. Cannot load app config from config.xml files!");
        }
      }

    } catch (XmlPullParserException e) {
      Log.e(configurationTAG, "Can not parse the configuration resource with the key " + key, e);
    } catch (IOException e) {
      Log.e(configurationTAG, "Can not read the configuration resource with the key " + key, e);
    }
   }
    
}
