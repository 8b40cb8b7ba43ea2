package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be responsible for getting the data and
 * preparing it to be sent over the network to the yi13n servers.
 */
public class NetworkSerializer extends Actor {
    /**
     * Tag under which this actor is registered with its queue.
     */
    public static final String TAG = "NetworkSerializer";

    /**
     * The context
     */
    private final Context mContext;

    /**
     * The properties for this instance
     */
    private final Properties mConfig;

    /**
     * B cookie data will include BCookie, BCookie_SQ, client id and device id.
     */
    private CookieData mCookieData;

    private BCookieProvider mBCookieProvider;

    private VNodeDataProvider mVnodeDataProvider;

    /**The directory to write out file*/
    private String mFilePath;

    /**Shared preferences key for the batch number*/
    private static final String BATCH_NUMBER_KEY = "I13NBATCHNUM";

    /**Editor for modifying the shared preferences*/
    private SharedPreferences.Editor mEditor;

    /**Shared preference file name*/
    private static String SHARED_PREFERENCE_FILE = "";

    private long mBatchNum = 1;

    /**
     * Constructor for Network Serializer. It is the manager of the process
     * that will handle the serialization of the information to be sent over the network
     * @param queue, The queue owner
     * @param config, Yi13n config
     * @param filePath, The directory to write out file
     * @param context, In order to get Sharedpreferences instance and write to file(the same as above)
     */
    public NetworkSerializer(QueueBase queue, Properties config, String filePath, Context context, VNodeDataProvider vnodeDataProvider, BCookieProvider bCookieProvider) {
        super(TAG, queue);

        mContext = context;
        mConfig = config;
        mFilePath = filePath;
        mVnodeDataProvider = vnodeDataProvider;
        mBCookieProvider = bCookieProvider;

        // The setup is queued on the actor queue, so any serializeAsync call made after
        // construction runs after the batch number has been loaded.
        init();
    }

    /**
     * To be called in Actor queue, init shared preferences and also batch number
     */
    private void init() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                // Must be set before readBatchNumber, which reads from this file. The field is
                // static, so every instance shares the last value written here.
                SHARED_PREFERENCE_FILE = Utils.getPackageName(mContext) + "I13NBATCH";
                // Falls back to 1 when nothing is stored yet or the read fails.
                mBatchNum = readBatchNumber();

                try {
                    // If this throws, mEditor stays null and saveBatchNumber swallows the
                    // resulting exception, so the counter only lives in memory.
                    mEditor = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).edit();
                } catch (Exception e) {
                    //left for further event encountered.
                }
            }
        });

    }

    /**
     * Serialize data asynchronously
     * @param eventsArray : JSONArray which contains events array
     * @param callback : notified with the status once the file has been written
     */
    public void serializeAsync(final JSONArray eventsArray, final Callback.FlushCallback callback) {
        // Kept so the file-write callback below can post back onto this actor.
        final NetworkSerializer finalThis = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // prepare the post body, ready to be sent out


                if (eventsArray == null || eventsArray.length() == 0) {
                    // Null or empty input writes no file and reports 0 to the callback.
                    if (callback != null) {
                        callback.onCompleted(0);
                    }
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fileversion", 1);
                    // preparePostBody refreshes mCookieData, so "body" has to be put before "_di"
                    // reads the device id.
                    jsonObject.put("body", preparePostBody(eventsArray));
                    jsonObject.put("_di",mCookieData.deviceId);
                } catch (JSONException ignore) {

                }

                // The name is the current time in milliseconds plus ".YI13N", e.g.
                // "1403117132870.YI13N". TransferManager parses the part before ".YI13N" as a long
                // to order uploads, so this format must stay.
                String fileName = System.currentTimeMillis() + ".YI13N";
                mVnodeDataProvider.writeJsonToFile(fileName, jsonObject, new Callback.FileContentWriteCallback() {
                    @Override
                    public void onCompleted(final int errorCode) {
                        // Re-posted so the flush callback runs on this actor's queue, whatever
                        // thread completes the write.
                        finalThis.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onCompleted(errorCode);
                                }
                            }
                        });
                    }

                });


            }
        });
    }

    /**
     * Builds the url-encoded post body holding the gzipped, base64 encoded events and batch params.
     */
    private String preparePostBody(final JSONArray events) {

        // Cookie data is fetched again for every batch, so each body carries the current values.
        mCookieData = mBCookieProvider.getCookieData();

        StringBuilder postBody = new StringBuilder();


        JSONObject fileContent = new JSONObject();

        try {
            // Post-increment: this batch uses the current number and the stored value becomes the
            // next one. Sending batch 5 stores 6.
            final JSONObject batchParam = Utils.createTransferParams(mCookieData, mBatchNum ++);
            // save the batch number
            saveBatchNumber();

            fileContent.put("r", events);
            fileContent.put("bp", batchParam);

            Logger.d(TAG, "JSON Written into file : " + fileContent.toString());

            Logger.d(TAG, "Batch param : " + batchParam.toString());

            String jsonString = new String(fileContent.toString().getBytes("UTF-8"), "UTF-8");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The subclass's instance initializer reaches GZIPOutputStream's protected deflater to
            // set its level.
            GZIPOutputStream zip = new GZIPOutputStream(baos) {
                {
                    def.setLevel(Deflater.DEFAULT_COMPRESSION);
                }
            };

            BufferedOutputStream bzipos = new BufferedOutputStream(zip, 4096);
            bzipos.write(jsonString.getBytes("UTF-8"));
            // Closing flushes the 4096-byte buffer and writes the gzip trailer; reading baos
            // before this would give truncated data.
            bzipos.close();

            byte[] bzip = baos.toByteArray();

            // Base64.DEFAULT wraps lines with newlines; the URL encoding below
            // escapes them.
            String base64 = Base64.encodeToString(bzip, Base64.DEFAULT);

            String queryString = "INSERT INTO data.track2 (trackdata) VALUES ('" + base64 + "')";

            // Produces a form body of the shape "q=<url-encoded statement>".
            postBody.append(URLEncoder.encode("q", "UTF-8"));
            postBody.append("=");
            postBody.append(URLEncoder.encode(queryString, "UTF-8"));

        }
        catch (Exception e) {
            // On failure the body returns whatever was appended so far, possibly an empty string.
            Logger.e(TAG, "Error happened when constructing payload : ", e);
        }

        return postBody.toString();
    }

    private void saveBatchNumber() {
        try {
            // write to shared preferences
            mEditor.putLong(BATCH_NUMBER_KEY, mBatchNum);
            mEditor.apply();
        } catch (Exception ignore) {
        }
    }

    /**
     * Read the batch number
     * @return the batch number
     */
    private long readBatchNumber() {
        // Default used when the preference is missing or the read throws.
        long batch = 1;

        try {
            batch = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).getLong(BATCH_NUMBER_KEY, 1);
        } catch (Exception e) {
            //left for further event encountered.
        }
        return batch;
    }

    public boolean serializeSynchronous(ArrayList<Event> events) {
        return true;
    }

}
