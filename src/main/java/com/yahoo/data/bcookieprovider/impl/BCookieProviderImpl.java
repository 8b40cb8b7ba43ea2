/*
 * Keeps the current B and AO cookie state in one immutable CookieData snapshot and tells observers
 * when it changes; all state changes run as tasks posted to this actor. refresh gets a fresh
 * advertising id and limit-ad-tracking flag from mGooglePlayWrapper, then refreshes the B and AO
 * cookies only when those values call for it, and merges the results into a new snapshot. Work
 * that needs cookies (setCookies, setGuidWithElsid, getCookieData) goes through mCookiesAvailable.
 * That queue starts paused and is resumed by onCookieChanged once the snapshot first reports
 * ready. Each two-branch operation shares a ResultWrapper and a counter, and merges only after
 * both branches have reported.
 */
package com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.Looper;

import com.quatador.mobile.privacy.PrivacyManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Semaphore;

/**
 * Default {@link BCookieProvider} that keeps the B and AO cookies and notifies observers of changes.
 */
public class BCookieProviderImpl extends Actor implements BCookieProvider {
    public static final String TAG = "BCookieProvider";

    public static final String VERSION_NUMBER = "0.0.1";

    /**
     * The current snapshot; every update builds a new CookieData from the old fields plus new
     * results and swaps it in, and it is never edited in place.
     */
    private CookieData mCookieData;
    /**
     * Latched readiness: once isReady sees a ready snapshot this stays true, and later snapshots
     * are not checked again.
     */
    private boolean mIsReady;
    private DiskCache mDiskCache;
    private BCookie mBCookie;
    private AOCookie mAOCookie;
    private GooglePlayWrapper mGooglePlayWrapper;
    /**
     * Callbacks of the refresh in progress; the first entry starts the refresh, and later entries
     * only wait for it to finish.
     */
    private ArrayList<CompletionCallback> mCallbackArray;
    private Properties mProp;

    /**
     * Observers told by onCookieChanged(null); they are added and removed through runSync so the
     * list is changed on the actor.
     */
    protected List<OnCookieChangeObserver> mObservers;
    /**
     * Tasks that need cookie data are held here until the first ready snapshot resumes the queue.
     */
    private DeferredQueue mCookiesAvailable;
    /**
     * Starts true and is cleared exactly once, in onCookieChanged, when the queue is resumed.
     */
    private boolean mIsCookiesAvailableQueuePaused;
    /**
     * mGuid, mElsid and mGucCookie start as empty strings and are copied into every snapshot the
     * class builds.
     */
    private String mGuid;
    private String mElsid;
    private String mGucCookie;

    public BCookieProviderImpl(Context context) {
        this(context, new Properties());
    }

    public BCookieProviderImpl(Context context, Properties prop) {
        this(context, prop, null, null,  null, null);
    }

    public BCookieProviderImpl(Context context, Properties prop, BCookie bc, AOCookie aoc,
                        GooglePlayWrapper gpw, ExecutorQueue executorQueue) {

        // A caller-supplied queue is used as is; otherwise a new ExecutorQueue is created with a
        // name and a size argument of 30.
        super("BCookieProvider constructor", executorQueue == null ? new ExecutorQueue(
                "Executor queue for bcookie provider", 30) : executorQueue);

        mCookieData = new CookieData();
        mIsReady = false;

        // The check runs after super, so a null context fails only after the actor has been built.
        if(context == null) {
           throw new IllegalArgumentException("Context should not be null");
        }
        mObservers = new ArrayList<>();
        mCookiesAvailable = createDeferredQueue( "CookiesAvailable deferred queue");
        mIsCookiesAvailableQueuePaused = true;
        mGuid = "";
        mElsid = "";
        mGucCookie = "";

        mProp = prop;
        // If any one of bc, aoc or gpw is null, all the collaborators are built here and any that
        // were passed in are dropped. mDiskCache is set only on this path, so getCachedCookieData
        // returns an empty CookieData when all three were injected.
        if (bc == null || aoc == null || gpw == null) {
            mDiskCache = new DiskCache(target, context);
            mGooglePlayWrapper = new GooglePlayWrapper(target, context);
            mAOCookie = new AOCookie(target, mDiskCache, mProp);
            mBCookie = new BCookie(target, mDiskCache, context.getApplicationContext());
        } else {
            mAOCookie = aoc;
            mBCookie = bc;
            mGooglePlayWrapper = gpw;
        }
        mCallbackArray = new ArrayList<>();

        // Registered last, when every field above has been set.
        PrivacyManager.registerClient(this);
    }

    @Override
    public void setCookies(final HttpCookie bCookie, final HttpCookie aoCookie,
                           final CompletionCallback callback) {
        // Posted to the deferred queue, so a call made before the first ready snapshot waits. The
        // advertiser id is read when the task runs, not when setCookies is called.
        mCookiesAvailable.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        setBCookieAndAOCookieWithCallback(bCookie, aoCookie, callback,
                                            mCookieData.advertiserId);
                    }
                });

    }

    private void setBCookieAndAOCookieWithCallback(final HttpCookie bCookieInput,
                                                   final HttpCookie aoCookieInput,
                                                   final CompletionCallback callback,
                                                   final String advertiserIdInput) {
        // Both set-callbacks write their results into r, and updateData reads them after the
        // counter reaches 2.
        final ResultWrapper r = new ResultWrapper();
        // updateData runs once both the B and the AO cookie callbacks have counted in
        final int[] runCounter = new int[1];

        // Inner classes need this reference to post updateData and to pass the provider to
        // callbacks.
        final BCookieProviderImpl finalThis = BCookieProviderImpl.this;

        // Builds the merged snapshot on the actor. Each result field that was filled in replaces
        // the old value, and the first real difference sets the change flag. Once the flag is set,
        // later comparisons are skipped, but their values are still taken.
        final Runnable updateData =  new Runnable() {
            @Override
            public void run() {
                HttpCookie aoCookie = mCookieData.aoCookie;
                HttpCookie bCookie = mCookieData.bCookie;
                Boolean isOptedOutFlag = mCookieData.isOptedOut;
                String adInterestManager = mCookieData.adInterestManagerValue;
                Boolean limitAdTracking = mCookieData.limitAdTracking;
                String advertiserId = mCookieData.advertiserId;
                String hashedAdvId =  mCookieData.hashedAdvertiserId;
                String androidId = mCookieData.androidId;
                String macAddress = mCookieData.hashedMacAddress;
                String hashedAndroidId = mCookieData.hashedAndroidId;
                String deviceIdentifier = mCookieData.deviceId;
                int bCookieSource =  mCookieData.bCookieSource;
                Boolean isConfigOptedOut =  mCookieData.isConfigOptedOut;

                boolean onCookieChangedInvoked = false;

                // The B cookie is replaced only when it differs, so an equal value keeps the
                // existing HttpCookie object.
                if (r.mBCookie != null && !Utils.isCookieSame(r.mBCookie, bCookie)) {
                    bCookie = r.mBCookie;
                    onCookieChangedInvoked = true;
                }

                if (r.mAOCookie != null) {
                    if (!onCookieChangedInvoked && !Utils.isCookieSame(r.mAOCookie, aoCookie)) {
                        onCookieChangedInvoked = true;
                    }
                   aoCookie = r.mAOCookie;
                }


                if (r.mAIM != null) {
                    if (!onCookieChangedInvoked && !r.mAIM.equals(adInterestManager)) {
                        onCookieChangedInvoked = true;
                    }
                    adInterestManager = r.mAIM;
                }

                if (r.mOptout != null) {
                    if (!onCookieChangedInvoked && !r.mOptout.equals(isOptedOutFlag)) {
                        onCookieChangedInvoked = true;
                    }
                    isOptedOutFlag = r.mOptout;
                }

                if (r.mConfigOptout != null) {
                    if (!onCookieChangedInvoked && !r.mConfigOptout.equals(isConfigOptedOut)) {
                        onCookieChangedInvoked = true;
                    }
                    isConfigOptedOut = r.mConfigOptout;
                }


                // Advertiser id, device ids and limit-ad-tracking carry over unchanged, because
                // setting cookies does not refresh them.
                mCookieData = new CookieData(bCookie, aoCookie, isOptedOutFlag, adInterestManager,
                        limitAdTracking, advertiserId, hashedAdvId, androidId, hashedAndroidId,
                        deviceIdentifier, bCookieSource, isConfigOptedOut, macAddress, mGuid, mElsid,
                        mGucCookie);


                if (callback != null) {
                    Logger.d(TAG, "External Cookie set callback triggered");
                    // ERROR_SETCOOKIE is reported if either cookie was rejected, even when the other
                    // one was stored.
                    if (r.mIsAOCookieSet == true && r.mIsBCookieSet == true) {
                        callback.onCompleted(0, finalThis);
                    } else {
                        callback.onCompleted(ERROR_SETCOOKIE, finalThis);
                    }
                }


                // onCookieChanged posts its own task, so observers are told after the callback
                // above has run.
                if (onCookieChangedInvoked) {
                    onCookieChanged(null);
                }
            }
        };

        mBCookie.setCookieWithCallback(bCookieInput,
                new InternalCallback.InternalBCookieSetCallback() {
                    @Override
                    public void onCompleted(int error, String result) {

                        // On success, the value string is wrapped as a "B" HttpCookie with a
                        // one-year lifetime from Constants.ONE_YR_SECONDS.
                        if (error == 0) {
                            r.mIsBCookieSet = true;
                            r.mBCookie = Utils.generateHTTPCookieObject("B", result,
                                                       Constants.ONE_YR_SECONDS);
                        } else if (error != 4) {

                            // The retry is made only after refresh completes, so it uses the
                            // advertiser id that refresh may have just changed.
                            refresh(new CompletionCallback() {
                                @Override
                                public void onCompleted(int error, BCookieProvider instance) {
                                    // The retry passes the refreshed mCookieData.advertiserId
                                    // instead of advertiserIdInput. A failed retry leaves
                                    // mIsBCookieSet false, so the caller gets ERROR_SETCOOKIE.
                                    mBCookie.setCookieWithCallback(bCookieInput,
                                            new InternalCallback.InternalBCookieSetCallback() {
                                                @Override
                                                public void onCompleted(int error, String result) {
                                                    if (error == 0) {
                                                        r.mIsBCookieSet = true;
                                                        r.mBCookie = Utils.generateHTTPCookieObject(
                                                                "B", result,
                                                                Constants.ONE_YR_SECONDS);
                                                        Logger.d(TAG,
                                                                "Successfully set bcookie after 2nd"
                                                                        + " attempt");
                                                    }

                                                    Logger.d(TAG, "BCookie set callback triggered");
                                                    // This counts for the B side after the retry.
                                                    // Whichever side arrives second posts updateData,
                                                    // for example B first (1) then AO (2).
                                                    synchronized (runCounter) {
                                                        runCounter[0]++;
                                                        if (runCounter[0] == 2) {
                                                            finalThis.runAsync(updateData);
                                                        }
                                                    }

                                                }
                                            }, mCookieData.advertiserId);
                                }
                            });

                            // Returning here keeps the B side from being counted twice, once now
                            // and once after the retry.
                            return;
                        } else {
                            Logger.d(TAG, "Incoming bcookie is not valid. Will not try to refresh "
                                    + "the google play ad id");
                        }

                        Logger.d(TAG, "BCookie set callback triggered");

                        // The counter is shared by callbacks that may run on other threads, so the
                        // increment and the check for 2 happen under its monitor.
                        synchronized (runCounter){
                            runCounter[0]++;
                            if (runCounter[0] == 2) {
                                finalThis.runAsync(updateData);
                            }
                        }
                    }
                }, advertiserIdInput);

        mAOCookie.setCookieWithCallback(aoCookieInput,
                new InternalCallback.InternalAOCookieSetCallback() {
                    @Override
                    public void onCompleted(int error, String result, String adInterestMgr,
                                            boolean optedOut, boolean configOptedOut) {

                        // A failed AO set leaves mAOCookie, mAIM and both opt-out fields null in
                        // r, so updateData keeps the old values for all of them.
                        if (error == 0) {
                            r.mIsAOCookieSet = true;
                            r.mAOCookie = Utils.generateHTTPCookieObject("AO", result,
                                    Constants.ONE_YR_SECONDS);
                            r.mAIM = adInterestMgr;
                            r.mOptout =  optedOut;
                            r.mConfigOptout = configOptedOut;
                        }

                        Logger.d(TAG, "AOCookie set callback triggered");
                        // The AO side counts exactly once, whether it succeeded or failed.
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 2) {
                                finalThis.runAsync(updateData);
                            }
                        }
                    }
                });
    }

    @Override
    public CookieData getCachedCookieData() {
        // mDiskCache is null only when collaborators were injected, and then an empty CookieData
        // is returned instead of disk data.
        if (mDiskCache == null) {
            Logger.e(TAG, "BCookie provider not initialized");
            return new CookieData();
        }
        return mDiskCache.getCachedCookieData();
    }

    @Override
    public void refresh(final CompletionCallback callback) {

        // Shared between the ad-id branch and the limit-ad-tracking branch. Each branch fills only
        // the fields it refreshed and leaves the others null, or 0 for mBCookieSource.
        final ResultWrapper r = new ResultWrapper();
        final BCookieProviderImpl finalThis = BCookieProviderImpl.this;

        // Merges the refresh results against the snapshot current at merge time, using the same
        // first-difference rule as setCookies. It then completes every queued callback with 0 and
        // broadcasts if anything differed.
        final Runnable updateData =  new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "Async force refresh finished");
                HttpCookie aoCookie = mCookieData.aoCookie;
                HttpCookie bCookie = mCookieData.bCookie;
                Boolean isOptedOutFlag = mCookieData.isOptedOut;
                String adInterestManager = mCookieData.adInterestManagerValue;
                Boolean limitAdTracking = mCookieData.limitAdTracking;
                String advertiserId = mCookieData.advertiserId;
                String hashedAdvId =  mCookieData.hashedAdvertiserId;
                String androidId = mCookieData.androidId;
                String macAddress = mCookieData.hashedMacAddress;
                String hashedAndroidId = mCookieData.hashedAndroidId;
                String deviceIdentifier = mCookieData.deviceId;
                int bCookieSource =  mCookieData.bCookieSource;
                Boolean isConfigOptedOut =  mCookieData.isConfigOptedOut;

                boolean onCookieChangedInvoked = false;
                if (r.mBCookie != null) {

                    if (!Utils.isCookieSame(r.mBCookie, mCookieData.bCookie)) {
                        bCookie = r.mBCookie;
                        onCookieChangedInvoked = true;
                    }
                }

                if (r.mAOCookie != null) {

                    if (!onCookieChangedInvoked && !Utils.isCookieSame(r.mAOCookie,
                            mCookieData.aoCookie)) {
                        onCookieChangedInvoked = true;
                    }
                    aoCookie = r.mAOCookie;
                }

                if (r.mAdId != null) {

                    if (!onCookieChangedInvoked && !r.mAdId.equals(mCookieData.advertiserId)) {
                        onCookieChangedInvoked = true;
                    }
                    advertiserId = r.mAdId;
                    // The hash is derived from the new id: an empty id gives "" and any other id
                    // gives its SHA-1 from Utils.toSHA1.
                    hashedAdvId = Utils.isEmpty(advertiserId) ? "" : Utils.toSHA1(advertiserId);
                }

                if (r.mLimitAdTracking != null) {
                    if (!onCookieChangedInvoked && !r.mLimitAdTracking.equals(
                            mCookieData.limitAdTracking)) {
                        onCookieChangedInvoked = true;
                    }
                    limitAdTracking = r.mLimitAdTracking;
                }

                if (r.mOptout != null) {
                    if (!onCookieChangedInvoked && !r.mOptout.equals(mCookieData.isOptedOut)) {
                        onCookieChangedInvoked = true;
                    }
                    isOptedOutFlag = r.mOptout;
                }

                if (r.mAIM != null) {

                    if (!onCookieChangedInvoked && !r.mAIM.equals(
                            mCookieData.adInterestManagerValue)) {
                        onCookieChangedInvoked = true;
                    }
                    adInterestManager = r.mAIM;
                }

                if (r.mAndroidId != null) {
                    if (!onCookieChangedInvoked && !r.mAndroidId.equals(mCookieData.androidId)) {
                        onCookieChangedInvoked = true;
                    }
                    androidId = r.mAndroidId;
                    hashedAndroidId = Utils.isEmpty(androidId) ? "" : Utils.toSHA1(androidId);
                }

                if (r.mHashedMacAddress != null) {
                    if (!onCookieChangedInvoked && !r.mHashedMacAddress.equals(
                            mCookieData.hashedMacAddress)) {
                        onCookieChangedInvoked = true;
                    }
                    macAddress = r.mHashedMacAddress;
                }

                if (r.mDI != null) {
                    if (!onCookieChangedInvoked && !r.mDI.equals(mCookieData.deviceId)) {
                        onCookieChangedInvoked = true;
                    }
                    deviceIdentifier = r.mDI;
                }

                // 0 means the B branch did not run, because it is the int default in
                // ResultWrapper; a source of 0 can therefore never replace the stored one.
                if (r.mBCookieSource != 0) {
                    if (!onCookieChangedInvoked && !(r.mBCookieSource ==
                        mCookieData.bCookieSource)) {
                        onCookieChangedInvoked = true;
                    }
                    bCookieSource = r.mBCookieSource;
                }

                if (r.mConfigOptout != null) {
                    if (!onCookieChangedInvoked && !r.mConfigOptout.equals(
                        mCookieData.isConfigOptedOut)) {
                        onCookieChangedInvoked = true;
                    }
                    isConfigOptedOut = r.mConfigOptout;
                }

                mCookieData = new CookieData(bCookie, aoCookie, isOptedOutFlag, adInterestManager,
                        limitAdTracking, advertiserId, hashedAdvId, androidId, hashedAndroidId,
                        deviceIdentifier, bCookieSource, isConfigOptedOut, macAddress, mGuid, mElsid,
                        mGucCookie);

                // Every caller that joined this refresh gets error 0, even if a branch reported an
                // error.
                if (mCallbackArray != null) {
                    Logger.d(TAG, "Force refresh finished. Callback triggered.");
                    for (CompletionCallback queuedCallback : mCallbackArray) {
                        queuedCallback.onCompleted(0, finalThis);
                    }
                }
                // Clearing lets the next refresh call start new work instead of joining this one.
                mCallbackArray.clear();

                if (onCookieChangedInvoked) {
                    onCookieChanged(null);
                }
            }
        };

        runAsync(new Runnable() {
            @Override
            public void run() {

                // A null callback still starts a refresh, as getCookieData does, but nothing is
                // queued to be told when it ends.
                if (callback != null) {
                    mCallbackArray.add(callback);
                }

                // a refresh is already running; its completion serves all queued callbacks
                if (mCallbackArray.size() > 1) {
                    Logger.d(TAG, "Another refresh is coming in while one in ongoing");
                    return;
                }

                // Counts the two branches below: the ad-id branch and the limit-ad-tracking
                // branch. updateData runs only after both have counted.
                final int[] runCounter = new int[1];

                mGooglePlayWrapper.forceRefresh(new InternalCallback.GPForceRefreshCallback() {
                    @Override
                    public void onCompleted(int error, final String adId, final Boolean optout) {

                        Logger.d(TAG, "GP force refresh callback triggered");
                        // Both follow-up branches are posted to the actor, so they read
                        // mCookieData there instead of on the callback's thread.
                        finalThis.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                final String currentAdid = mCookieData.advertiserId;

                                // The B cookie is refreshed only for a real id change. For
                                // example, current "abc" and new "abc" skips, and current "abc"
                                // with new "" also skips, keeping the known id. Current "" with
                                // new "xyz" refreshes with "xyz".
                                if (adId.equals(currentAdid) ||
                                        (!Utils.isEmpty(currentAdid) && Utils.isEmpty(adId))) {
                                    synchronized (runCounter) {
                                        runCounter[0]++;
                                        if (runCounter[0] == 2) {
                                            finalThis.runAsync(updateData);
                                        }
                                    }

                                } else {
                                    // Setting mAdId makes updateData adopt the new id and
                                    // recompute its SHA-1 hash.
                                    r.mAdId = adId;

                                    mBCookie.forceRefresh(new InternalCallback
                                            .BCookieForceRefreshCallback() {
                                        @Override
                                        public void onCompleted(int error, String cookieValue,
                                                                String deviceId, String androidId,
                                                                String hashedMacAddress,
                                                                int bCookieSource) {

                                            // The B force refresh also brings back the device id,
                                            // android id, hashed MAC address and cookie source, so
                                            // all of them are stored in r together.
                                            r.mBCookie = Utils.generateHTTPCookieObject("B",
                                                    cookieValue, Constants.ONE_YR_SECONDS);
                                            r.mAndroidId = androidId;
                                            r.mDI = deviceId;
                                            r.mHashedMacAddress = hashedMacAddress;
                                            r.mBCookieSource = bCookieSource;

                                            Logger.d(TAG, "BCookie force refresh callback "
                                                                  + "triggered");

                                            // The same counter as the skip path, so this branch
                                            // counts once either way.
                                            synchronized (runCounter){
                                                runCounter[0]++;
                                                if (runCounter[0] == 2) {
                                                    finalThis.runAsync(updateData);
                                                }
                                            }

                                        }
                                    }, adId);
                                }
                            }
                        });

                        // The second branch decides whether the AO cookie needs refreshing, based
                        // on the new limit-ad-tracking value and the config opt-out property.
                        finalThis.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                //check to see if we should go ahead and trigger force refresh
                                String configOptOut = mProp.getProperty("ConfigOptionTargetingOptOut", "0");
                                boolean isConfigOptedOut = false;
                                // The property counts as set only for "1" or "true" in any case,
                                // for example "TRUE". Any other value, or no value (default "0"),
                                // means not opted out.
                                if (configOptOut.equalsIgnoreCase("1") || configOptOut.equalsIgnoreCase("true")) {
                                    isConfigOptedOut = true;
                                }
                                Boolean limitAdTracking = mCookieData.limitAdTracking;
                                    if (limitAdTracking != null) {
                                    // The AO refresh is skipped only when a flag is already
                                    // stored, the new one matches it or is null, and the config is
                                    // not opted out. For example, stored false with new false and
                                    // config "0" skips. Stored null always goes on to refresh.
                                    if ((limitAdTracking.equals(optout) || optout == null) && !isConfigOptedOut) {
                                        synchronized (runCounter) {
                                            runCounter[0]++;
                                            if (runCounter[0] == 2) {
                                                finalThis.runAsync(updateData);
                                            }
                                        }
                                        return;
                                    }

                                }

                                // A null flag from the wrapper is stored and sent on as false.
                                r.mLimitAdTracking = optout == null ? false : optout;

                                mAOCookie.forceRefresh(new InternalCallback.AOCookieForceRefreshCallback() {
                                    @Override
                                    public void onCompleted(int error, String cookieValue, String adInterestManager, boolean optout, boolean configOptout) {

                                        r.mAOCookie = Utils.generateHTTPCookieObject("AO", cookieValue,
                                                Constants.ONE_YR_SECONDS);
                                        r.mAIM = adInterestManager;
                                        r.mOptout = optout;
                                        r.mConfigOptout = configOptout;

                                        Logger.d(TAG, "AOCookie force refresh callback triggered");
                                        // The AO side counts once, whether it skipped or
                                        // refreshed.
                                        synchronized (runCounter) {
                                            runCounter[0]++;
                                            if (runCounter[0] == 2) {
                                                finalThis.runAsync(updateData);
                                            }
                                        }
                                    }
                                }, optout == null ? false : optout, isConfigOptedOut);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        // The call blocks until the refresh finishes, so it is refused on the main thread.
        if( Looper.myLooper() == Looper.getMainLooper() ) {
            throw new IllegalArgumentException("Refresh without callback should not be triggered "+
                            "from main ui thread" );
        }

        // The permit is taken at once, so the second acquire waits until the completion callback
        // releases it.
        final Semaphore  sem = new Semaphore(1);
        sem.acquireUninterruptibly(1);
        refresh(new CompletionCallback() {
            @Override
            public void onCompleted(int error, BCookieProvider instance) {
                sem.release(1);
            }
        });
        sem.acquireUninterruptibly(1);
        Logger.d(TAG, "All force refresh finished");
    }

    @Override
    public void addCookieChangeObserver(final OnCookieChangeObserver observer) {
        if (observer == null) {
            return;
        }

        // runSync adds the observer on the actor and then queues a notification just for it. If
        // cookies are not ready yet that notification is dropped, but the observer gets later
        // broadcasts.
        runSync(new Runnable() {
            @Override
            public void run() {
                mObservers.add(observer);
                onCookieChanged(observer);
            }
        });
    }

    @Override
    public void removeCookieChangeObserver(final OnCookieChangeObserver observer) {
        if (observer == null) {
            return;
        }

        runSync(new Runnable() {
            @Override
            public void run() {
                // This removes the first matching entry; if the same observer was added twice, one
                // entry remains.
                mObservers.remove(observer);
            }
        });
    }

    private boolean isReady() {
        if (mIsReady) {
            return true;
        }

        // While the snapshot is not ready, mIsReady stays false and is checked again on the next
        // call.
        if  (!mCookieData.isReady()) {
            return mIsReady;
        }

        mIsReady = true;
        return mIsReady;
    }

    /**
     * A null listener broadcasts to every observer in mObservers; any other value notifies only
     * that listener. Either way it runs later on the actor.
     */
    private void onCookieChanged(final OnCookieChangeObserver listener) {
        final BCookieProviderImpl instance = BCookieProviderImpl.this;

        runAsync(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Cookie did change notification received");
                // The first notification after the snapshot is ready resumes the deferred queue,
                // which releases any waiting setCookies, setGuidWithElsid and getCookieData tasks.
                if (isReady() && mIsCookiesAvailableQueuePaused) {
                    mCookiesAvailable.resume();
                    mIsCookiesAvailableQueuePaused = false;
                    Logger.d(TAG, "Cookies available queue resumed");
                }

                // Before the queue is resumed, notifications are dropped and not kept for later.
                if (mIsCookiesAvailableQueuePaused) {
                    Logger.d(TAG, "Cookies available queue is still paused");
                    return;
                }

                HttpCookie aoCookie = mCookieData.aoCookie;
                HttpCookie bCookie = mCookieData.bCookie;
                Boolean isOptedOutFlag = mCookieData.isOptedOut;
                String adInterestManager = mCookieData.adInterestManagerValue;
                Boolean limitAdTracking = mCookieData.limitAdTracking;
                String advertiserId = mCookieData.advertiserId;
                String hashedAdvId =  mCookieData.hashedAdvertiserId;
                String androidId = mCookieData.androidId;
                String macAddress = mCookieData.hashedMacAddress;
                String hashedAndroidId = mCookieData.hashedAndroidId;
                String deviceIdentifier = mCookieData.deviceId;
                int bCookieSource =  mCookieData.bCookieSource;
                Boolean isConfigOptedOut =  mCookieData.isConfigOptedOut;

                // Each notification gets its own new CookieData built from the current fields, so
                // replacing mCookieData later does not change what observers already received.
                CookieData cookieData = new CookieData(bCookie, aoCookie, isOptedOutFlag,
                        adInterestManager, limitAdTracking, advertiserId, hashedAdvId,
                        androidId,  hashedAndroidId, deviceIdentifier, bCookieSource,
                        isConfigOptedOut, macAddress, mGuid, mElsid, mGucCookie);

                if (listener == null) {
                    for (OnCookieChangeObserver observer : mObservers) {
                        Logger.d(TAG, "Going through the external observers to send out "
                                + "notifications");
                        observer.onCookieChanged(instance, cookieData);
                    }
                } else {
                    listener.onCookieChanged(instance, cookieData);
                }
            }
        });
    }

    @Override
    public CookieData getCookieData() {
        // This may block on the deferred queue until cookies are first ready, so it is refused on
        // the main thread.
        if( Looper.myLooper() == Looper.getMainLooper() ) {
            throw new IllegalArgumentException("Get cookie data should not be triggered "+
                    "from main ui thread" );
        }
        final boolean[] isReady = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                isReady[0] = isReady();
            }
        });

        // Starts a refresh when the snapshot is not ready yet, so the wait below can end once a
        // change resumes the queue.
        if (!isReady[0]) {
            refresh(null);
        }

        final CookieData[] resultWrapper = new CookieData[1];

        // blocks until the cookies available queue has been resumed
        mCookiesAvailable.runSync(new Runnable() {
            @Override
            public void run() {
                resultWrapper[0] = mCookieData;
            }
        });

        // Returns whatever snapshot is current when the deferred task runs, which may be newer
        // than the one checked above.
        return resultWrapper[0];
    }

    public boolean getConfigOptout() {
        final boolean[] result = new boolean[1];

        // Reads mProp on the actor so the answer matches what refresh would use. The same
        // "1"/"true" rule as refresh applies, for example "True" gives true and "yes" gives false.
        runSync(new Runnable() {
                     @Override
                     public void run() {
                        String config = mProp.getProperty("ConfigOptionTargetingOptOut", "0");
                        if (config.equalsIgnoreCase("1") || config.equalsIgnoreCase("true")) {
                           result[0]  = true;
                        } else {
                          result[0]  = false;
                        }
                     }
                 });

        return result[0];

    }

    /**
     * The new properties are swapped in asynchronously. Later refreshes use them for the config
     * opt-out check, but the AOCookie built in the constructor keeps its own reference.
     */
    public void updateConfig(final Properties prop) {
        runAsync(new Runnable() {
            @Override
            public void run() {
               mProp = prop;

            }
        });
    }

    @Override
    public Map<String, String> getIdentifiers() {
        final Map<String, String> identifier = new HashMap<String, String> ();
        final CookieData[] resultCookieData = new CookieData[1];

        // The snapshot is read on the actor, and the disk cache below is read on the calling
        // thread.
        runSync(new Runnable() {
            @Override
            public void run() {
                resultCookieData[0] = mCookieData;
            }
        });

        // The live B cookie wins; the disk cache is checked only when the snapshot has none. If
        // neither has one, the map is empty.
        if (resultCookieData[0].bCookie != null) {
            identifier.put("bcookie", resultCookieData[0].bCookie.getValue());
            return identifier;
        }

        CookieData cookieData = getCachedCookieData();

        if (cookieData == null || cookieData.bCookie == null) {
            return identifier;
        }

        identifier.put("bcookie", cookieData.bCookie.getValue());
        return identifier;
    }

    @Override
    public void setGuidWithElsid(final String guid, final String elsid,
                                 final CompletionCallback callback) {
        final BCookieProviderImpl bCookieProviderInstance = BCookieProviderImpl.this;
        // Deferred until cookies are ready, so the guid and elsid are never applied to a snapshot
        // that is still empty.
        mCookiesAvailable.runAsync(new Runnable() {
            @Override
            public void run() {

                mGuid = guid;
                mElsid = elsid;
                // Rebuilds the snapshot before the callback and the broadcast, so both see the new
                // guid and elsid.
                reConstructCookieData();

                if (callback != null) {
                    callback.onCompleted(0, bCookieProviderInstance);
                }

                onCookieChanged(null);
            }
        });
    }

    /**
     * Like setGuidWithElsid, this waits for cookies to be ready, rebuilds the snapshot and
     * broadcasts to all observers.
     */
    private void setGucCookie(final String gucCookie, final CompletionCallback callback) {
        mCookiesAvailable.runAsync(new Runnable() {
            @Override
            public void run() {

                mGucCookie = gucCookie;
                reConstructCookieData();
                onCookieChanged(null);
            }
        });
    }

    /**
     * Copies every cookie and device field unchanged and takes the current mGuid, mElsid and
     * mGucCookie. Callers run it as a deferred-queue task, so it builds the snapshot on the same
     * queue as the other updates.
     */
    private void reConstructCookieData() {

        HttpCookie aoCookie = mCookieData.aoCookie;
        HttpCookie bCookie = mCookieData.bCookie;
        Boolean isOptedOutFlag = mCookieData.isOptedOut;
        String adInterestManager = mCookieData.adInterestManagerValue;
        Boolean limitAdTracking = mCookieData.limitAdTracking;
        String advertiserId = mCookieData.advertiserId;
        String hashedAdvId =  mCookieData.hashedAdvertiserId;
        String androidId = mCookieData.androidId;
        String macAddress = mCookieData.hashedMacAddress;
        String hashedAndroidId = mCookieData.hashedAndroidId;
        String deviceIdentifier = mCookieData.deviceId;
        int bCookieSource =  mCookieData.bCookieSource;
        Boolean isConfigOptedOut =  mCookieData.isConfigOptedOut;

        mCookieData = new CookieData(bCookie, aoCookie, isOptedOutFlag, adInterestManager,
                limitAdTracking, advertiserId, hashedAdvId,  androidId, hashedAndroidId,
                deviceIdentifier, bCookieSource, isConfigOptedOut, macAddress, mGuid, mElsid,
                mGucCookie);
    }
}
