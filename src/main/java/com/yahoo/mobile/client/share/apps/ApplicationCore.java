package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads configuration from Android resources by id or by name, and keeps a static
 * UserAgentContainer set up by initialize.
 */
public class ApplicationCore extends Application {

    private static final String TAG = "ApplicationCore";
    
    /**
     * This method allows you to query a boolean resource id (boolean_*) value
     * by its name. If the resource is not found it will return false.
     * @param resourceName the name of the boolean resource you're looking for
     * @return the value of the boolean resource requested
     */
    @Deprecated
    public boolean getBooleanConfig(String resourceName) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package. 0
        // is never a valid id, so it marks "not found".
        int configID = getApplicationContext().getResources().getIdentifier(
                resourceName, "bool", getPackageName());
        
        // A missing resource and a stored false give the same result.
        return (configID == 0 ? false : getResources().getBoolean(configID));
    }
    
    /**
     * This method allows you to query a boolean resource id (boolean_*) value
     * by its id. If the resource is not found it will return false.
     * @param resourceID the id of the boolean resource you're looking for
     * @return the value of the boolean resource requested
     */
    public boolean getBooleanConfig(int resourceID) {
        try {
            // Resources throws NotFoundException for an unknown id, which is turned into false.
            return getResources().getBoolean(resourceID);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
    
    /**
     * This method allows you to query an integer resource id (int_*) value by
     * its name. If the resource is not found it will return -1.
     * @param resourceName the name of the integer resource you're looking for
     * @return the value of the integer resource requested
     */
    @Deprecated
    public int getIntConfig(String resourceName) {
        int configID = getApplicationContext().getResources().getIdentifier(
                resourceName, "integer", getPackageName());
        
        // A stored -1 cannot be told apart from a missing resource.
        return (configID == 0 ? -1 : getResources().getInteger(configID));
    }
    
    /**
     * This method allows you to query an integer resource id (int_*) value by
     * its id. If the resource is not found it will return -1.
     * @param resourceID the id of the integer resource you're looking for
     * @return the value of the integer resource requested
     */
    public int getIntConfig(int resourceID) {
        try {
            // An unknown id maps to -1, as in the name lookup.
            return getApplicationContext().getResources().getInteger(resourceID);
        } catch (Resources.NotFoundException e) {
            return -1;
        }
    }
    /**
     * This method allows you to query an integer resource id (int_*) value by
     * its id. If the resource is not found it will return -1.
     * @param context A context to access the resource id and value from
     * @param resourceID the id of the integer resource you're looking for
     * @return the value of the integer resource requested
     */
    public static int getIntConfig(Context context, int resourceID) {
        try {
            return context.getResources().getInteger(resourceID);
        } catch (Resources.NotFoundException e) {
            return -1;
        }
    }
    
    /**
     * This method allows you to query an integer resource id (int_*) value by
     * its name. If the resource is not found it will return -1.
     * @param context A context to access the resource id and value from
     * @param resourceName the name of the integer resource you're looking for
     * @return the value of the integer resource requested
     */
    @Deprecated
    public static int getIntConfig(Context context, String resourceName) {
        int configID = context.getResources().getIdentifier(resourceName,
                "integer", context.getPackageName());
        
        return (configID == 0 ? -1 : context.getResources().getInteger(
                configID));
    }
    
    /**
     * This method allows you to query a String resource id (string_*) value by
     * its name. If the resource is not found it will return a null string.
     * @param resourceName the name of the String resource you're looking for
     * @return the value of the String resource requested or null
     */
    @Deprecated
    public String getStringConfig(String resourceName) {
        int configID = getApplicationContext().getResources().getIdentifier(
                resourceName, "string", getPackageName());
        
        return (configID == 0 ? null : getResources().getString(configID));
    }
    
    /**
     * This method allows you to query a String resource id (string_*) value by
     * its id. If the resource is not found it will return a null string.
     * @param resourceID the id of the String resource you're looking for
     * @return the value of the String resource requested or null
     */
    public String getStringConfig(int resourceID) {
        try {
            return getApplicationContext().getResources().getString(resourceID);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
    
    /**
     * This method allows you to query a String list resource id (string-array_*)
     * value by its name. If the resource is not found it will return a null.
     * @param resourceName the name of the String list resource you're looking for
     * @return the value of the String list resource requested or null
     */
    @Deprecated
    public List<String> getStringListConfig(String resourceName) {
        int configID = getApplicationContext().getResources().getIdentifier(
                resourceName, "string-array", getPackageName());
        
        // Arrays.asList gives a fixed-size view of the array, so add and remove throw
        // UnsupportedOperationException.
        return (configID == 0 ? null : Arrays.asList(getResources().getStringArray(
                configID)));
    }
    
    /**
     * This method allows you to query a String list resource id (string-array_*)
     * value by its id. If the resource is not found it will return a null.
     * @param resourceID the id of the String list resource you're looking for
     * @return the value of the String list resource requested or null
     */
    public List<String> getStringListConfig(int resourceID) {
        try {
            return Arrays.asList(getApplicationContext().getResources().getStringArray(
                    resourceID));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
    
    /**
     * This method allows you to query a Integer list resource id (integer-array_*)
     * by its name. If the resource is not found it will return a null.
     * @param resourceName the name of the Integer list resource you're looking for
     * @return the value of the Integer list resource requested or null
     */
    @Deprecated
    public List<Integer> getIntListConfig(String resourceName) {
        int configID = getApplicationContext().getResources().getIdentifier(
                resourceName, "integer-array", getPackageName());
        if(configID == 0){
            return null;
        }
        // Copied into a new ArrayList because Arrays.asList cannot box an int[]. Unlike the string
        // lists, this list can be changed.
        List<Integer> ret = new ArrayList<Integer>();
        int[] list = getApplicationContext().getResources().getIntArray(configID);
        for(int i : list){
            ret.add(i);
        }
        return ret;
    }
    
    /**
     * This method allows you to query a Integer list resource id (integer-array_*)
     * by its id. If the resource is not found it will return a null.
     * @param resourceId the id of the Integer list resource you're looking for
     * @return the value of the Integer list resource requested or null
     */
    public List<Integer> getIntListConfig(int resourceId) {
        try {
            List<Integer> ret = new ArrayList<Integer>();
            int[] list = getApplicationContext().getResources().getIntArray(
                    resourceId);
            for (int i : list) {
                ret.add(i);
            }
            return ret;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
    
    /**
     * This method allows you to query the first character of a String resource id
     * (string_*) by its name. If the resource is not found it will return a
     * empty space.
     * @param resourceName the name of the String resource you're looking for
     * @return the character of the String resource requested or an empty
     *         space if not found
     */
    @Deprecated
    public char getCharConfig(String resourceName) {
        // A missing or empty string both give ' ', the same as a string that starts with a space.
        String str = getStringConfig(resourceName);
        if (str == null || str.length() == 0) {
            return ' ';
        }
        return str.charAt(0);
    }
    
    /**
     * This method allows you to query the first character of a String resource id
     * (string_*) by its id. If the resource is not found it will return a
     * empty space.
     * @param resourceID the id of the String resource you're looking for
     * @return the character of the String resource requested or an empty
     *         space if not found
     */
    public char getCharConfig(int resourceID) {
        try {
            String str = getApplicationContext().getResources().getString(
                    resourceID);
            if (str == null || str.length() == 0) {
                return ' ';
            }
            return str.charAt(0);
        } catch (Resources.NotFoundException e) {
            return ' ';
        }
    }
    
    /**
     * This method allows you to query a float resource id (attr_*) value by
     * its name. If the resource is not found it will return -1.
     * @param resourceName the name of the float resource you're looking for
     * @return the value of the float resource requested
     */
    @Deprecated
    public float getFloatConfig(String resourceName) {
        // Looked up by name as type "attr". With resolveRefs false, a reference is returned as is
        // rather than followed.
        int configID = getApplicationContext().getResources().getIdentifier(
                resourceName, "attr", getPackageName());
        if (configID != 0) {
            TypedValue outValue = new TypedValue();
            getResources().getValue(configID, outValue, false);
            try {
                return outValue.getFloat();
            } catch (Exception e) {}
        }
        return -1;
    }
    
    /**
     * This method allows you to query a float resource id (attr_*) value by
     * its id. If the resource is not found it will return -1.
     * @param resourceId the id of the float resource you're looking for
     * @return the value of the float resource requested
     */
    public float getFloatConfig(int resourceId) {
        try {
            TypedValue outValue = new TypedValue();
            // resolveRefs false: a resource that points at another one is not followed, unlike
            // getResDouble and getResFloat.
            getResources().getValue(resourceId, outValue, false);
            try {
                return outValue.getFloat();
            } catch (Exception e) {
            }
            return -1;
        } catch (Resources.NotFoundException e) {
            return -1;
        }
    }
    /**
     * Converts a JSON string into a list of GitEntry entries.
     * @param gitHashes JSON containing app git hashes
     * @return A list of GitEntries containing parsed git hashes
     */
    public static List<GitEntry> formatGITHashes(String gitHashes) {
        Gson gson = new Gson();
        // The TypeToken carries the generic list type that erasure would otherwise lose. Gson
        // returns null for null or empty input.
        return gson.fromJson(gitHashes, new TypeToken<ArrayList<GitEntry>>(){}.getType());
    }
    
    /**
     * Parses a JSON string of git hashes into repo name / information pairs.
     * @param gitHashes JSON containing app git hashes
     * @return a list of {repoName, information} arrays
     */
    public static ArrayList<String[]> formatHashesToStrings(String gitHashes) {
        return hashesToStrings(formatGITHashes(gitHashes));
    }
    
    /**
     * Converts git entries into repo name / information pairs.
     * @param hashes the git entries
     * @return a list of {repoName, information} arrays
     */
    public static ArrayList<String[]> hashesToStrings(List<GitEntry> hashes) {
        ArrayList<String[]> ret = new ArrayList<String[]>();
        // No entries, as for empty JSON, give an empty list.
        if (hashes == null) {
            return ret;
        }
        for(GitEntry ge : hashes) {
            // Each entry becomes a two-element {repoName, information} array, the shape
            // ApplicationBase.formatGITHashes prints.
            ret.add(new String[]{ge.repoName,ge.information});
        }
        return ret;
    }
    
    /**
     * Makes a version string by appending a version code to a display name
     * @param workflow
     * @param version
     * @return
     */
    public static String makeVersionString(String workflow,int version){
        // E.g. ("3.2", 41) gives "3.2.41".
        return workflow+"."+version;
        
    }
    
    /**
     * Grab version information from authoritative PackageInfo, NOTE can fail.
     * @param context
     *          The non-null application context
     * @return
     *          [version_display_name].[version_code] or null if not found or exception occurs.
     */
    @Nullable
    public static String makeVersionString(@Nullable Context context){
        // Stays null for a null context or any failure below.
        String v = null;
        
        if(context != null){
            PackageInfo pInfo;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
                v = pInfo.versionName + "." + pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Not found in package manager.", e);
            }catch(Exception e){
                Log.e(TAG, "Exception while getting package info",e);
            }
        }
        
        return v;
    }
    
    /**
     * Grab version information from authoritative PackageInfo, NOTE can fail.
     * @param context
     * @return
     *          the version code or -1 if not found.
     */
    public static int getVersionCode(Context context){
        // Stays -1 when the context is null or the package is not found.
        int code = -1;
        if(context != null){
            try {
                code = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } 

        }else{
            Log.e(TAG, "Incoming context is null in getVersionCode");
        }
        
        return code;
    }
    
    /**
     * Make a version string
     * @return
     *          [version_display_name].[version_code] or null if not found or exception occurs.
     */
    public String makeVersionString(){
        return makeVersionString(this);
    }
    
    public int getVersionCode(){
        return getVersionCode(this);
    }
    
    /** User-Agent providers for HTTP and Video requests */
    private static UserAgentContainer sUAC;
    
    /**
     * Gets the current UserAgentContainer object
     * @return the current UserAgentContainer
     */
    public UserAgentContainer getUAC() {
        // sUAC is static, so every instance returns the same container. It is null until
        // initialize has run.
        return sUAC;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Delegates to the static initialize so an Application that does not extend this class can
        // run the same setup.
        initialize(this);
    }

    /**
     * Initialize the on ApplicationCore and it's utilities that needs access to Application context.
     * 
     * <p>
     * WARNING: Most classes should not access this static method. It should be called by the
     * actual Application class that your project uses.
     * </p>
     * 
     * @param application
     *            The Application object.
     */
    public static void initialize(@NonNull Application application) {
        // Initialize logging
        Log.Initialize(application);

        // Each call replaces the shared container.
        sUAC = new UserAgentContainer(application);

        // Builds the user agent at startup; the boolean is ignored.
        sUAC.getUserAgent(false, application); // Load UA
        
        
        new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... voids) {
            Log.v(TAG, "Init AsyncTask");
            return null;
          }
        };
    }

    /**
     * Get a double from a resource id
     * @param context
     * @param id
     * @return
     */
    public static double getResDouble(Context context, int id) {
        if (context != null) {
            TypedValue outValue = new TypedValue();
            // resolveRefs true follows references. getFloat reads the raw data bits as a float, so
            // the resource must hold a float value. The result is widened, e.g. 0.1f becomes
            // 0.10000000149011612.
            context.getResources().getValue(id, outValue, true);
            return outValue.getFloat();
        } else {
            Log.e(TAG, "Incoming context is null in getResDouble");
            return -1;
        }
    }

    /**
     * Get a float from a resource id
     * @param context
     * @param id
     * @return
     */
    public static float getResFloat(Context context, int id) {
        if (context != null) {
            TypedValue outValue = new TypedValue();
            // Same rule as getResDouble, without the widening.
            context.getResources().getValue(id, outValue, true);
            return outValue.getFloat();
        } else {
            Log.e(TAG, "Incoming context is null in getResFloat");
            return -1;
        }
    }
    
  /**
   * Container class for holding Android system references
   * 
   */
  public static class UserAgentContainer {
	private DefaultUserAgentProvider mUserAgentProvider;
	private Context mContext = null;
	
	public UserAgentContainer(Context context) {
		 // The provider is built here for the given context, and it is rebuilt later only when a
		 // different context is passed.
		 mUserAgentProvider = new DefaultUserAgentProvider(context);
		 mContext = context;
	}

	/**
      * Gets current user agent string
      * 
      * @param doNotUseCache
      *            ignored and for backward compatibility only; always returns cached UA
     * @param context
     *            context for getting device name, etc.
     * @return current user agent
     */
    @Deprecated
    public @Nullable
    String getUserAgent(boolean doNotUseCache, Context context) {
        return getUserAgent(context);
    }
    
    /**
     * Gets current user agent string
     * @param context
     *         context for getting device name, etc.
     * @return
     *         current user agent
     */
    public @Nullable String getUserAgent(Context context) {
        // With a null context this returns null even when a provider is cached.
        if (context != null) {
            // Compared by reference. Any different Context object discards the cached provider and
            // builds a new one, even for the same application.
            if (mContext != context) {
                mContext = context;
                mUserAgentProvider = null;
            }
            if (mUserAgentProvider == null) {
                mUserAgentProvider = new DefaultUserAgentProvider(context);
            }
            // Keep only printable ascii characters and tabs
            return mUserAgentProvider.getUserAgent().replaceAll("[^\\x20-\\x7e\\t]", "");
        }
        // not initialized.
        return null;
    }
  }
}
