/*
 * Persists the B cookie, advertiser id, device id and B-cookie source in one private app file and
 * the AO cookie in a second file, each starting with a version line followed by one value per
 * line. Every read and write runs inside a Runnable handed to the actor's runSync or runAsync.
 * getCachedCookieData reads its result after runSync returns; the other readers and both writers
 * use runAsync, and the readers report through callbacks. Readers and writer share a fixed line
 * order, so a change to the layout in CacheBCookieWithAdvertiserID needs the same change in both
 * B-cookie readers.
 */
package com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpCookie;

/**
 *  Disk Cache
 *
 * Disk Cache persists the bcookie and ao cookie on to disk and retrieve them when necessary.
 * It also provide opportunity to persist the advertiser Id.
 *
 * B cookie file and AO cookie file (saved separately) are assumed to have a version line as the
 * first line to teach the parsing code how to read the file.
 */
public class DiskCache extends Actor {
    /**
     * Names passed to Context.openFileInput/openFileOutput, so both files live in the app's
     * private files directory.
     */
    private static final String CACHE_FILE_BCOOKIE = "com.yahoo.data.bcookieprovider.diskcache_file.bcookie";
    private static final String CACHE_FILE_AOCOOKIE = "com.yahoo.data.bcookieprovider.diskcache_file.aocookie";
    private Context mContext;

    /**
     * Written as the first line of each file and compared on read; a mismatch is only logged and
     * the remaining lines are still parsed with the version-1 layout.
     */
    private static final String CACHE_FILE_VERSION = "1";
    /**
     * Platform line separator; BufferedReader.readLine accepts \n, \r and \r\n, so files written
     * with it read back line by line.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    DiskCache(final QueueBase queue, final Context context) {
        super("DiskCache Actor", queue);
        mContext = context;
    }

    //This function will get the bcookie, aocookie and advertiser Id from disk and return it in the CookieData
    protected CookieData getCachedCookieData() {
        // One-element array because the anonymous Runnable cannot assign a local; run fills
        // result[0], which is read after runSync returns.
        final CookieData[] result = new CookieData[1];
        runSync(new Runnable() {
            public void run() {
                //get AoCookie
                String aoCookieStr = getCachedAOCookieInternal();
                //get BCookie stuff
                String bCookieStr = "";
                // These defaults survive only when the file cannot be opened; once it opens, a
                // file that ends early makes readLine return null, so these fields can come back
                // null rather than "".
                String advertiserId = "";
                String deviceId = "";
                int bcookieSource = 0;

                FileInputStream fileInputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    fileInputStream = mContext.openFileInput(CACHE_FILE_BCOOKIE);
                    bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                    String header = bufferedReader.readLine();
                    // A null header (empty file) also lands here; parsing continues regardless.
                    if(!CACHE_FILE_VERSION.equals(header)) {
                        Logger.e("BCookieProvider", "B Cookie file's version is not equal to " + CACHE_FILE_VERSION);
                    }
                    bCookieStr = bufferedReader.readLine();
                    advertiserId = bufferedReader.readLine();
                    deviceId = bufferedReader.readLine();
                    try {
                        // The writer leaves this line empty for source 0, and Integer.parseInt
                        // throws NumberFormatException for both "" and null, so 0 round-trips and
                        // a missing line also gives 0.
                        bcookieSource = Integer.parseInt(bufferedReader.readLine());
                    } catch (NumberFormatException ne) {
                        bcookieSource = 0;
                    }
                } catch (RuntimeException ex) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + ex.toString());
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } finally {
                    // Each close has its own try so a failure closing the stream does not skip
                    // closing the reader.
                    if(fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch(Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                    if(bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch(Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                }

                HttpCookie bHttpCookie = null;
                HttpCookie aoCookie = null;

                // The B cookie is dropped (left null) unless BCookie.validateBCookieString accepts
                // the string read from disk.
                if(BCookie.validateBCookieString(bCookieStr)) {
                    bHttpCookie = Utils.generateHTTPCookieObject("B", bCookieStr, Constants.ONE_YR_SECONDS);
                }

                // Both cookies are rebuilt with Constants.ONE_YR_SECONDS rather than any lifetime
                // stored on disk, since the file holds only the value.
                if(!Utils.isEmpty(aoCookieStr)) {
                    aoCookie = Utils.generateHTTPCookieObject("AO", aoCookieStr, Constants.ONE_YR_SECONDS);
                }

                // Only the B cookie, AO cookie, advertiser id, device id and source come from
                // disk; every other slot is null.
                result[0] = new CookieData(bHttpCookie, aoCookie, null, null, null, advertiserId, null, null, null, deviceId, bcookieSource, null, null);
            }
        });

        return result[0];
    }

    /**
     * Runs on the queue without blocking the caller; the callback always gets status 0, with "" on
     * a read failure or null when the file ends after the version line.
     */
    protected void getCachedAOCookie(final InternalCallback.DiskCacheRetrivalCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String cachedAOCookie = getCachedAOCookieInternal();
                callback.onCompleted(0, cachedAOCookie);
            }
        });
    }

    /**
     * Same parsing as getCachedCookieData, but hands back the raw strings without validation and
     * always reports status 0, even when the file could not be read.
     */
    protected void getBCookieData(final InternalCallback.DiskCacheBCookieStuffRetrivalCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                String bCookie = "";
                String advertiserId = "";
                String deviceId = "";
                int bcookieSource = 0;

                FileInputStream fileInputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    fileInputStream = mContext.openFileInput(CACHE_FILE_BCOOKIE);
                    bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                    String header = bufferedReader.readLine();
                    if(!CACHE_FILE_VERSION.equals(header)) {
                        Logger.e("BCookieProvider", "B Cookie file's version is not equal to " + CACHE_FILE_VERSION);
                    }
                    bCookie = bufferedReader.readLine();
                    advertiserId = bufferedReader.readLine();
                    deviceId = bufferedReader.readLine();
                    try {
                        bcookieSource = Integer.parseInt(bufferedReader.readLine());
                    } catch (NumberFormatException ne) {
                        bcookieSource = 0;
                    }
                } catch (RuntimeException ex) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + ex.toString());
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } finally {
                    if(fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch(Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                    if(bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch(Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                }

                // The argument order differs from the file order: file line 2 is bCookie, 5 is
                // bcookieSource, 4 is deviceId and 3 is advertiserId.
                callback.onCompleted(0, bCookie, bcookieSource, deviceId, advertiserId);
            }
        });
    }

    /**
     * Builds the five-line record the readers expect; null strings become empty lines. Example:
     * ("abc", null, "d1", 3) writes "1", "abc", "", "d1", "3", each followed by NEW_LINE.
     */
    protected void CacheBCookieWithAdvertiserID(final String bcookie, final String advertiserID, final String di, final int bcookieSource) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append(CACHE_FILE_VERSION + NEW_LINE); //version
                if(bcookie != null) {
                    sb.append(bcookie);                             //bcookie
                }
                sb.append(NEW_LINE);
                if(advertiserID != null) {
                    sb.append(advertiserID);                        //advertiser id, which could be null, aka the line stays empty
                }
                sb.append(NEW_LINE);
                if(di != null) {
                    sb.append(di);
                }
                sb.append(NEW_LINE);
                // Source 0 is written as an empty line; readers turn it back into 0 via the
                // NumberFormatException fallback.
                if(bcookieSource != 0) {
                    sb.append(bcookieSource);
                }
                sb.append(NEW_LINE);
                String result = sb.toString();
                // Replaces the whole file, so the four values are always stored together as one
                // record.
                writeValueToFile(CACHE_FILE_BCOOKIE, result);
                // The cookie and advertiser id stay out of the log.
                Logger.e("BCookieProvider", "Cache bcookie data written");
            }
        });
    }

    /**
     * Writes a version line and one AO cookie line; a null cookie becomes an empty line, which
     * getCachedAOCookieInternal reads back as "".
     */
    protected void cacheAOCookie(final String aoCookie) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append(CACHE_FILE_VERSION + NEW_LINE); //version
                if(aoCookie != null) {
                    sb.append(aoCookie);                         //aocookie
                }
                sb.append(NEW_LINE);
                String result = sb.toString();
                writeValueToFile(CACHE_FILE_AOCOOKIE, result);
                Logger.e("BCookieProvider", "Cache aocookie written");
            }
        });
    }

    /**
     * Runs on the calling thread; both callers invoke it from their queued Runnable. Their data
     * always contains at least the version line, so the early return does not fire for them.
     */
    private void writeValueToFile(String cacheFileName, String data) {
        //early return if data is empty
        if (Utils.isEmpty(data)) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        try {
            // When the file exists before, the existing file shall be overwritten.
            fileOutputStream = mContext.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
            fileOutputStream.write(data.getBytes("UTF-8"));
        } catch (RuntimeException ex) {
            // write failures are ignored
        } catch (Exception e) {
            // write failures are ignored
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Shared by getCachedCookieData and getCachedAOCookie and run on whichever queued task calls
     * it. Returns "" if the file cannot be opened or read, null if it ends after the version line.
     */
    private String getCachedAOCookieInternal() {
        String aoCookie = "";
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = mContext.openFileInput(CACHE_FILE_AOCOOKIE);
            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            String header = bufferedReader.readLine();
            if(!CACHE_FILE_VERSION.equals(header)) {
                Logger.e("BCookieProvider", "AO Cookie file's version is not equal to " + CACHE_FILE_VERSION);
            }
            aoCookie = bufferedReader.readLine();
        } catch (RuntimeException ex) {
            Logger.e("BCookieProvider", "Retrieving ao cookie encountered an exception : " + ex.toString());
        } catch (Exception e) {
            Logger.e("BCookieProvider", "Retrieving ao cookie encountered an exception : " + e.toString());
        } finally {
            if(fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch(Exception e) {
                    Logger.e("BCookieProvider", "Closing ao cookie file encountered an exception : " + e.toString());
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch(Exception e) {
                    Logger.e("BCookieProvider", "Closing ao cookie file encountered an exception : " + e.toString());
                }
            }
        }
        return aoCookie;
    }
}
