/*
 * Collects analytics events and hands them to a buffering and upload pipeline, running as an actor
 * so its fields are read and written on the actor's own queue. The constructor posts one task that
 * wires the data providers, the cookie provider, the serializer, memory buffer, uploader, transfer
 * manager and direct logger, then starts a periodic flush timer. Every logging call captures its
 * timestamp at once but builds the event on a deferred queue. That queue stays paused until app,
 * device, reachability and cookie data have all been received through the observer callbacks.
 * Batch parameters are kept in one JSON object that each setter replaces with an edited copy, so
 * events already built keep the object they were given.
 */
package com.yahoo.uda.yi13n.impl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.LifeCycleData;
import com.yahoo.uda.yi13n.internal.LocationData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.util.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the observer of each data provider and of the cookie provider; their updates
 * arrive through onReceived and onCookieChanged and are cached in the m...Data fields.
 */
public class YI13NImpl extends Actor implements Observer.OnDataChangeObserver, BCookieProvider.OnCookieChangeObserver, YI13N {
    public static final String TAG = "YI13NImpl";
    /**
     * Child queue for event work; it is created paused, so every task posted to it waits until
     * resumeDeferredQueue resumes it.
     */
    protected DeferredQueue mDeferredQueue;
    /**
     * Flush period in seconds, read from the "flushfreq" setting and clamped between the lower and
     * upper bounds in Constants.
     */
    protected int mFlushInterval;
    /**
     * Stays true until resumeDeferredQueue resumes the queue, which makes that resume happen at
     * most once.
     */
    private boolean mIsDeferredQueuePaused = true;
    /**
     * Sequence number given to the next event; it starts at 1 and is incremented on the deferred
     * queue, so numbers follow the order in which event tasks run.
     */
    private long mSequenceNo = 1;
    /**
     * Process-wide flag; in this class it is only ever set to true, from the
     * "enable_console_logging" setting.
     */
    public static boolean sEnableConsoleLogging;
    private AppDataProvider mAppDataProvider;
    private DeviceDataProvider mDeviceDataProvider;
    private LocationDataProvider mLocationDataProvider;
    private ReachabilityDataProvider mReachabilityDataProvider;
    private VNodeDataProvider mVNodeDataProvider;
    private BCookieProvider mBCookieProvider;
    private LifeCycleDataProvider mLifeCycleDataProvider;
    /**
     * Latest capsules pushed by the providers; each stays null until its provider first reports,
     * and resumeDeferredQueue checks four of them for null.
     */
    private AppData mAppData;
    private DeviceData mDeviceData;
    private CookieData mCookieData;
    private ReachabilityData mReachabilityData;
    private LocationData mLocationData;
    private LifeCycleData mLifeCycleData;
    private MemoryBuffer mMemoryBuffer;
    private NetworkSerializer mNetworkSerializer;
    private Uploader mUploader;
    private TransferManager mTransferManager;
    private LogDirect mLogDirect;
    /**
     * Batch parameters attached to every event; setters swap in a new object instead of changing
     * this one, so an event keeps the object it captured.
     */
    private JSONObject mBatchParameter;
    /**
     * When false, logInternal and logInternalEvent return without logging; it is set from the
     * "devmode" setting in the constructor's task.
     */
    private boolean mProdFlagForLogInternal = false;
    /**
     * Space id used by the overloads that take none; parsed from the required "appspid" setting.
     */
    private long mAppSpaceId;
    /**
     * Makes the internal "I13NAPPRES" event go out once per instance, whether a lifecycle resume
     * or an APP_ACTIVE lifecycle event comes first; both paths check and set it on the actor
     * queue.
     */
    private boolean mFirstAppResumeEventSent = false;
    private Date mAuditExpDate = null;
    private Context mContext;
    private Properties mConfig;
    /**
     * Single-thread scheduler that only posts flushes; the flush work itself runs on the deferred
     * queue.
     */
    private ScheduledExecutorService mTimer;
    /**
     * Null while no refresh is running; during a refresh it holds every caller's callback so all
     * of them are completed together.
     */
    private ArrayList<CompletionCallback> mCallbackArray;


    /**
     * Only the "appspid" parse runs on the caller's thread, and it throws NumberFormatException if
     * the setting is missing or not a number. Every other piece of setup is posted to the actor,
     * so actor tasks posted later by other methods run after the providers exist. A null provider
     * argument makes the task build a default one.
     */
    public YI13NImpl(QueueBase parentQueue, AppDataProvider appDataProvider, DeviceDataProvider deviceDataProvider, LocationDataProvider locDataProvider, ReachabilityDataProvider reachabilityProvider,
                     VNodeDataProvider vNodeDataProvider, BCookieProvider bCookieProvider, LifeCycleDataProvider lifecycleDataProvider, Properties config, Application app) {
        super("YI13N", parentQueue);
        // Starts with an empty object, so getBatchParamValue has something to read before any
        // setter has run.
        if(mBatchParameter == null){
            mBatchParameter = new JSONObject();
        }
        // The application context is kept rather than the Application object; it is shared with
        // every component built below.
        mContext = app.getApplicationContext();
        mConfig = config;
        // The queue is created paused, so events logged during startup are held instead of being
        // built with missing device or cookie data.
        if (mDeferredQueue == null) {
            mDeferredQueue = createDeferredQueue("Deferred queue for YI13N actor created");
            mIsDeferredQueuePaused = true;
        }
        mAppSpaceId = Long.parseLong(mConfig.getProperty("appspid"));
        // Inside the anonymous Runnable, "this" means the Runnable, so the outer instance is
        // captured here for the addObserver calls.
        final YI13NImpl finalThis = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Only year, month and day are set, so the hour, minute and second of the
                // resulting date come from the moment the task runs.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, 2018);
                cal.set(Calendar.MONTH, 3);
                cal.set(Calendar.DAY_OF_MONTH, 20);
                mAuditExpDate = cal.getTime();
                String devMode = mConfig.getProperty("devmode");
                // A missing or empty "devmode" counts as production. Otherwise only an exact match
                // with DevMode.PROD's string does; for example any other value sets the flag
                // false, and internal logs are then dropped.
                mProdFlagForLogInternal = Utils.isEmpty(devMode) ? true : devMode.equals(DevMode.PROD.toString());

                String enableConsoleLoggingFlag = mConfig.getProperty("enable_console_logging");
                // Accepts "true" in any letter case; any other value leaves the static flag as it
                // was.
                if(!Utils.isEmpty(enableConsoleLoggingFlag) && enableConsoleLoggingFlag.equalsIgnoreCase("true")) {
                    YI13NImpl.sEnableConsoleLogging = true;
                }

                // Each provider is either the injected one or a default built with the shared
                // queue, config and context. Registering this object lets the provider's data
                // reach onReceived.
                if (appDataProvider != null) {
                    mAppDataProvider = appDataProvider;
                } else {
                    mAppDataProvider = new AppDataProvider("AppDataProvider", parentQueue, config, mContext);
                }
                mAppDataProvider.addObserver(finalThis);

                if (deviceDataProvider != null) {
                    mDeviceDataProvider = deviceDataProvider;
                } else {
                    mDeviceDataProvider = new DeviceDataProvider("DeviceDataProvider", parentQueue, config, mContext);
                }
                mDeviceDataProvider.addObserver(finalThis);

                if (locDataProvider != null) {
                    mLocationDataProvider = locDataProvider;
                } else {
                    mLocationDataProvider = new LocationDataProvider("LocationDataProvider", parentQueue, config, mContext);
                }
                mLocationDataProvider.addObserver(finalThis);

                if (reachabilityProvider != null) {
                    mReachabilityDataProvider = reachabilityProvider;
                } else {
                    mReachabilityDataProvider = new ReachabilityDataProvider("ReachabilityDataProvider", parentQueue, config, mContext);
                }
                mReachabilityDataProvider.addObserver(finalThis);

                if (vNodeDataProvider != null) {
                    mVNodeDataProvider = vNodeDataProvider;
                } else {
                    mVNodeDataProvider = new VNodeDataProvider("VNodeDataProvider", parentQueue, config, mContext, null);
                }

                if (vNodeDataProvider != null) {
                    mVNodeDataProvider = vNodeDataProvider;
                } else {
                    mVNodeDataProvider = new VNodeDataProvider("VNodeDataProvider", parentQueue, config, mContext, null);
                }

                if (lifecycleDataProvider != null) {
                    mLifeCycleDataProvider = lifecycleDataProvider;
                } else {
                    mLifeCycleDataProvider = new LifeCycleDataProvider("LifeCycleDataProvider", parentQueue, config, app);
                }
                mLifeCycleDataProvider.addObserver(finalThis);


                if (bCookieProvider != null) {
                    mBCookieProvider = bCookieProvider;
                } else {
                    // With no cookie provider injected, the factory's default is used; this
                    // instance then observes it for cookie changes through onCookieChanged.
                    mBCookieProvider = BCookieProviderFactory.getDefault(mContext);
                }
                mBCookieProvider.addCookieChangeObserver(finalThis);
                // The serializer and the uploader use the same vnode and cookie providers as the
                // rest of the pipeline.
                mNetworkSerializer = new NetworkSerializer(parentQueue, config, "", mContext, mVNodeDataProvider, mBCookieProvider);
                // Events added by logEvent go into this buffer, which hands them on to the
                // serializer.
                mMemoryBuffer = new MemoryBuffer(parentQueue, mNetworkSerializer, config);
                mTransferManager = new TransferManager("TransferManager", parentQueue, config, mContext, mVNodeDataProvider, mReachabilityDataProvider);
                mUploader = new Uploader(parentQueue, config, mContext, mVNodeDataProvider, mBCookieProvider);
                // The uploader and the transfer manager observe each other, and the vnode provider
                // also reports to the transfer manager rather than to this class.
                mUploader.addObserver(mTransferManager);

                mTransferManager.addObserver(mUploader);
                mVNodeDataProvider.addObserver(mTransferManager);
                mLogDirect = new LogDirect(parentQueue, mReachabilityDataProvider, mBCookieProvider, mAppDataProvider, mDeviceDataProvider,  mVNodeDataProvider, mConfig, mContext);

                // The timer starts last, once mMemoryBuffer exists, because every scheduled flush
                // reaches it through the deferred queue.
                startTimer();
            }
        });
    }

    /**
     * A missing "flushfreq" makes get() return null, and the toString call then throws. That
     * exception, like a non-numeric value, is caught and replaced by FLUSH_INTERVAL_DEFAULT.
     */
    private void startTimer() {
        mTimer = Executors.newSingleThreadScheduledExecutor();
        try{
            mFlushInterval = Integer.parseInt(mConfig.get("flushfreq").toString());
        }
        catch (Exception ex)
        {
            mFlushInterval = Constants.FLUSH_INTERVAL_DEFAULT;
        }

        // Out-of-range values are clamped rather than rejected; a value below
        // FLUSH_INTERVAL_LOWER_BOUND becomes that bound, and one above the upper bound becomes the
        // upper bound.
        if(mFlushInterval < Constants.FLUSH_INTERVAL_LOWER_BOUND)
            mFlushInterval = Constants.FLUSH_INTERVAL_LOWER_BOUND;
        else if (mFlushInterval > Constants.FLUSH_INTERVAL_UPPER_BOUND)
            mFlushInterval = Constants.FLUSH_INTERVAL_UPPER_BOUND;

        // The first flush runs one interval after start and then once every interval; each run
        // only posts work to the deferred queue.
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, mFlushInterval, mFlushInterval, TimeUnit.SECONDS);
    }

    /**
     * Refreshes ten sources at once: device, app, reachability, vnode, uploader, transfer manager,
     * location, cookie, direct logger and lifecycle. It then completes every caller's callback
     * with status 0. Calls made while a refresh is running join it instead of starting another. If
     * any source never calls back, the callbacks are never completed and mCallbackArray stays
     * non-null, so later calls only queue their callbacks.
     */
    @Override
    public void forceRefreshAsync(final CompletionCallback callback) {
        // One-element array, so the anonymous callbacks can change a count that is shared by all
        // of them.
        final int[] runCounter = {0};
        final YI13NImpl finalThis = this;

        // Runs on the actor once the tenth source reports. It calls each queued callback with 0
        // and skips null ones.
        final Runnable updateData = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "All callbacks for YI13N forcerefresh async will be triggered");
                for (Iterator<CompletionCallback> it = mCallbackArray.iterator(); it.hasNext(); ) {
                    CompletionCallback cb = it.next();
                    if (cb != null)
                        cb.onCompleted(0);
                    // Setting the field to null lets the next forceRefreshAsync start a new round;
                    // the loop keeps walking the list its iterator already holds.
                    mCallbackArray = null;
                }
            }
        };

        runAsync(new Runnable() {
            @Override
            public void run() {
                // The list is created at the start of a round, right after the previous round set
                // the field to null.
                if(mCallbackArray == null)
                    mCallbackArray = new ArrayList<CompletionCallback>();

                // A null callback is kept too, so that the list tells a refresh is in flight.
                mCallbackArray.add(callback);

                // Only the first caller in a round starts the refreshes. For example, two calls
                // before completion give size 2; the second returns here, and both callbacks are
                // completed together by updateData.
                if (mCallbackArray.size() > 1)
                    return;

                // Each of the ten completion handlers adds one to the shared count, and the == 10
                // test fires updateData on the last report only.
                mDeviceDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from device data provider triggered");
                        // The lock makes the count exact when sources report from different
                        // threads, so exactly one handler sees the value 10.
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
                mAppDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from app data provider triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
                mReachabilityDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from reachability data provider triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
                mVNodeDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from vnode data provider triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });

                mUploader.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from uploader triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
                mTransferManager.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from transfer manager triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
                mLocationDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from location data provider triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
                // The cookie provider has its own callback type, but it counts toward the same
                // total of ten.
                mBCookieProvider.refresh(new BCookieProvider.CompletionCallback() {
                    @Override
                    public void onCompleted(int status, BCookieProvider object) {
                        Logger.d(TAG, "Callback from bcookie provider triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });

                mLogDirect.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from Log Direct triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });

                // Lifecycle is the tenth source; a refresh that reaches this point has started all
                // ten.
                mLifeCycleDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int status) {
                        Logger.d(TAG, "Callback from lifecycle data provider triggered");
                        synchronized (runCounter) {
                            runCounter[0]++;
                            if (runCounter[0] == 10) //we are waiting for all the callbacks to be completed before calling completion block
                                finalThis.runAsync(updateData);
                        }
                    }
                });
            }
        });
    }


    /**
     * Caches the capsule in the field that matches the sender's provider type, on the actor queue.
     * Lifecycle updates also trigger work: the first resume sends "I13NAPPRES", a stop flushes,
     * and a start or resume refreshes location. Each update, of any kind, then tries to resume the
     * deferred queue.
     */
    public void onReceived(final ProviderBase sender, final DataCapsuleBase data) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (sender instanceof AppDataProvider) {
                    mAppData = (AppData) data;
                    Logger.d(TAG, "App data has been refreshed ");
                } else if (sender instanceof  DeviceDataProvider) {
                    mDeviceData = (DeviceData) data;
                    Logger.d(TAG, "Device data has been refreshed ");
                } else if (sender instanceof LocationDataProvider) {
                    mLocationData = (LocationData) data;
                    Logger.d(TAG, "Location data has been refreshed");
                    if(mLocationData != null) {
                        Logger.d(TAG, "Refreshed location data : " + mLocationData.mLatitude);
                    }
                } else if (sender instanceof ReachabilityDataProvider) {
                    mReachabilityData = (ReachabilityData) data;
                    Logger.d(TAG, "Reachability data has been refreshed ");
                } else if (sender instanceof LifeCycleDataProvider) {
                    mLifeCycleData = (LifeCycleData) data;
                    Logger.d(TAG, "Lifecycle data has been refreshed ");
                    // Shares mFirstAppResumeEventSent with logLifeCycleEvent, so only the first
                    // resume seen by either path sends the internal event.
                    if (mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED && !mFirstAppResumeEventSent) {
                        logInternalEvent("I13NAPPRES", null);
                        mFirstAppResumeEventSent = true;
                    }
                    // Buffered events are flushed whenever the app reports it has stopped.
                    if(mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STOPPED) {
                        flush();
                        Logger.d(TAG, "Triggered flush to disk");
                    }
                    if(mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED || mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STARTED){
                        // Location is refreshed on every start or resume, without waiting for
                        // completion.
                        mLocationDataProvider.forceRefresh(null);
                        Logger.d(TAG, "Triggered refresh of location data provider");
                    }
                }
                else {
                    Logger.e(TAG, "Unknown data has been refreshed " + sender);
                }
                // Runs for every capsule, even unknown ones; the queue only resumes once all four
                // required capsules are present.
                resumeDeferredQueue();
            }
        });
    }

    /**
     * Caches the cookie capsule on the actor and copies its guid and elsid into batch parameters.
     * Empty or missing values are skipped and do not overwrite earlier entries.
     */
    public void onCookieChanged(final BCookieProvider cookieProvider, final CookieData cookieData)
    {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mCookieData = cookieData;
                Logger.d(TAG, "Cookie data has been refreshed");
                if(mCookieData.hashedAdvertiserId != null) {
                    Logger.d(TAG,"Hashed AdvertiserId" + mCookieData.hashedAdvertiserId.toString());
                }
                if(mCookieData.deviceId != null) {
                    Logger.d(TAG,"Device id " + mCookieData.deviceId.toString());
                }
                if(mCookieData.androidId != null) {
                    Logger.d(TAG,"Android Id" + mCookieData.androidId.toString());
                }
                if(mCookieData.bCookie != null) {
                    Logger.d(TAG,"BCookie " + mCookieData.bCookie.toString());
                }
                if(mCookieData.aoCookie != null) {
                    Logger.d(TAG,"AO Cookie" + mCookieData.aoCookie.toString());
                }
                // guid is stored as "_lGUID" and elsid as "_eLSID". Each is applied by a separate
                // actor task that setBatchParam posts.
                String lguid = cookieData.guid;
                if(!Utils.isEmpty(lguid)) {
                    setBatchParam("_lGUID", lguid);
                }
                String elsid = cookieData.elsid;
                if(!Utils.isEmpty(elsid)) {
                    setBatchParam("_eLSID", elsid);
                }
                // A cookie update may be the last of the four required capsules, so resuming is
                // tried here too.
                resumeDeferredQueue();
            }
        });
    }

    /**
     * Resume deferred queue if all the data providers are initialized.
     */
    private void resumeDeferredQueue()
    {
        // Location and lifecycle data are not required for the resume. Once the flag is false this
        // returns at once, so the queue is resumed only once.
        if(!mIsDeferredQueuePaused ||
                mAppData == null ||
                mDeviceData == null ||
                mReachabilityData == null ||
                mCookieData == null)  {
            return;
        }
        Logger.d(TAG, "Deferred queue has been resumed");
        // The flag is cleared before the resume call, so any later call returns early instead of
        // resuming again.
        mIsDeferredQueuePaused = false;
        mDeferredQueue.resume();
    }

    /**
     * Returns the singleton instance of YI13NImpl
     * @return the singleton instance of YI13NImpl, or null if it is not available
     */
    protected static YI13NImpl getInstance() {
        // Any exception from the factory, including a failed cast when the default is some other
        // YI13N, is logged and gives null.
        YI13NImpl instance = null;
        try {
            instance = (YI13NImpl) YI13NFactory.getDefault();
        } catch (Exception e) {
            Logger.e(TAG, "Not able to get YI13N instance");
        }
        return instance;
    }

    /**
     * Record error events in the 13N data warehouse
     *
     * @param errorReason Description of the reason of error
     */
    protected void logInternal(final String errorReason, final PageParams pageParams)
    {
        // Outside production mode internal logs are dropped before a timestamp is even taken.
        if(!mProdFlagForLogInternal){
            return;
        }
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        // The time is taken when the call is made, not when the paused queue finally runs, so held
        // events keep their real time in whole seconds.
        final int timeStamp_s = (int) (System.currentTimeMillis() / 1000);
        mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                // Internal logs always use 100 as their sampling value, and each uses the batch
                // parameters current when the task runs.
                mLogDirect.logInternal(errorReason, pageParams, mBatchParameter, 100, timeStamp_s);
            }
        });
    }



    /**
     * Record events in the 13N data warehouse
     *
     * @param eventName Name of the event that needs to be logged
     */
    protected void logInternalEvent(final String eventName, final PageParams pageParams)
    {
        if(!mProdFlagForLogInternal) {
            return;
        }
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        final int timeStamp_s = (int) (System.currentTimeMillis() / 1000);
        mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                mLogDirect.logInternalEvent(eventName, pageParams, mBatchParameter, 100, timeStamp_s);
            }
        });
    }


    /**
     * Record events in the 13N data warehouse with audit expiration date
     *
     * @param eventName Name of the event that needs to be logged
     * @param pageParams pageParams for this logged event
     * @param auditExpirationDate the event is only logged before this date
     */
    protected void logInternalEvent(final String eventName, PageParams pageParams, Date auditExpirationDate) {
        // Logs only when a date is given and it is still in the future; a null or past date logs
        // nothing. The production check in the two-argument overload still applies.
        if(auditExpirationDate != null
                && auditExpirationDate.after(new Date())) {
            logInternalEvent(eventName, pageParams);
        }
    }

    /**
     * Not gated by the production flag; the caller's sampling value is passed through, and the
     * timestamp is taken now.
     */
    public void logDirectEvent(final String eventName, final PageParams pageParams, final int samplingPercentage)
    {
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        final int timeStamp_s = (int) (System.currentTimeMillis() / 1000);
        mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                mLogDirect.logDirectEvent(eventName, pageParams, mBatchParameter, samplingPercentage, timeStamp_s);
            }
        });
    }

    /**
     * Core of every event type. It captures the time now and builds the Event on the deferred
     * queue from the capsules cached at that point. Because the queue runs only after resume, the
     * app, device, reachability and cookie data are all set by then. The event is then added to
     * the memory buffer.
     */
    private void logEvent(final String screenName, final Event.EventType etype, final long spaceid, final String eventName, final PageParams pp, final LinkViews lvs, final ClickInfo ci, final Telemetry tel) {
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            return;
        }
        long currentTimestamp = System.currentTimeMillis();
        // Whole seconds since the epoch, cut to int; the millisecond remainder is sent separately.
        final int timeStamp_s = (int) (currentTimestamp / 1000);
        // Splits the clock into whole seconds and the millisecond remainder. Example: 12345 ms
        // gives s = 12 and ms = 345.
        final int timeStamp_ms = (int) (currentTimestamp % 1000);
        mDeferredQueue.runAsync(new Runnable()
        {
            @Override
            public void run() {
                Event event = null;
                // Location is attached only when the event name matches APP_START's or
                // APP_ACTIVE's name, ignoring case. Page views, clicks and telemetry pass a null
                // name, which never matches, so they carry no location.
                if(!YI13N.LifeCycleEventType.APP_START.toString().equalsIgnoreCase(eventName) && !YI13N.LifeCycleEventType.APP_ACTIVE.toString().equalsIgnoreCase(eventName)) {
                     event = new Event(etype, spaceid, screenName, eventName, pp, lvs, ci, mBatchParameter, timeStamp_s, timeStamp_ms, null, mReachabilityData, mDeviceData, mCookieData, mAppData, tel, mConfig, mSequenceNo);
                }
                else {
                     event = new Event(etype, spaceid, screenName, eventName, pp, lvs, ci, mBatchParameter, timeStamp_s, timeStamp_ms, mLocationData, mReachabilityData, mDeviceData, mCookieData, mAppData, tel, mConfig, mSequenceNo);
                }
                // Incremented after each event is built, so the first event gets 1 and the next
                // gets 2.
                mSequenceNo++;
                mMemoryBuffer.addEvent(event);
            }
        });

    }

    static public void wipe(){

    }

    /**
     * To log events
     *
     * @param spaceId
     *            space id of the event to be logged
     * @param eventName
     *            name of the event to be logged
     * @param pageParams
     *            pageParams for this logged event.
     * @param viewList
     *            list of views and their coordinates
     */
    public void logEvent(long spaceId, String eventName, PageParams pageParams, LinkViews viewList) {
        // Plain event with no screen name, click info or telemetry; the other EVENT overloads
        // differ only in which fields are null.
        logEvent(null, Event.EventType.EVENT, spaceId, eventName, pageParams, viewList, null, null);
    }

    /**
     * To log events
     *
     * @param spaceId
     *            space id of the event to be logged
     * @param eventName
     *            name of the event to be logged
     * @param pageParams
     *            pageParams for this logged event.
     */
    public void logEvent(long spaceId, String eventName, PageParams pageParams) {
        logEvent(null, Event.EventType.EVENT, spaceId, eventName, pageParams, null, null, null);
    }

    /**
     *
     * To log events
     *
     * @param eventName
     *            name of the event to be logged
     * @param pageParams
     *            pageParams for this logged event.
     */
    public void logEvent(String eventName, PageParams pageParams) {
        // Falls back to the app space id from the "appspid" setting.
        logEvent(null, Event.EventType.EVENT, mAppSpaceId, eventName, pageParams, null, null, null);
    }

    /**
     * Logs a plain event named after the lifecycle type. APP_START also asks for a flush, and the
     * first APP_ACTIVE also sends the internal resume event, unless a lifecycle resume already
     * sent it.
     */
    public void logLifeCycleEvent(final LifeCycleEventType lifeCycleType, final PageParams pageParam)
    {
        logEvent(lifeCycleType.toString(), pageParam);

        if(YI13N.LifeCycleEventType.APP_START.toString().equals(lifeCycleType.toString()))
        {
            // The flush is posted to the deferred queue right after the event's task.
            flush();
        }

        // The flag is checked on the actor, the same queue that onReceived uses, so the two paths
        // cannot both send the event.
        runAsync(new Runnable() {
            @Override
            public void run() {
                if(!mFirstAppResumeEventSent && YI13N.LifeCycleEventType.APP_ACTIVE.toString().equals(lifeCycleType.toString())) {
                    logInternalEvent("I13NAPPRES", null);
                    mFirstAppResumeEventSent = true;
                }
            }
        });
    }

    /**
     * To log screen view.
     *
     * @param screenName
     *            screen name of the event to be logged.
     * @param spaceId
     *            space id of the event to be logged.
     * @param pageParams
     *            pageParams for this logged event.
     * @param viewList
     *            list of views and their coordinates
     */
    public void logScreenview(String screenName, long spaceId, PageParams pageParams, LinkViews viewList) {
        // Page views carry the screen name and a null event name, so they never get location data.
        logEvent(screenName, Event.EventType.PAGEVIEW, spaceId, null, pageParams, viewList, null, null);
    }

    /**
     * To log screen view.
     *
     * @param screenName
     *            screen name of the event to be logged.
     * @param spaceId
     *            space id of the event to be logged.
     * @param pageParams
     *            pageParams for this logged event.
     */
    public void logScreenview(String screenName, long spaceId, PageParams pageParams) {
        logEvent(screenName, Event.EventType.PAGEVIEW, spaceId, null, pageParams, null, null, null);
    }

    /**
     * To log screen view.
     *
     * @param screenName
     *            screen name of the event to be logged.
     * @param pageParams
     *            pageParams for this logged event.
     */
    public void logScreenview(String screenName, PageParams pageParams) {
        logEvent(screenName, Event.EventType.PAGEVIEW, mAppSpaceId, null, pageParams, null, null, null);
    }


    /**
     * To log click events.
     *
     * @param spaceId
     *            space id of the event to be logged.
     * @param pageParams
     *            pageParams for this logged event.
     * @param clickInfo
     *            information about rect view and click position.
     */
    public void logClick(long spaceId, PageParams pageParams, ClickInfo clickInfo) {
        // Click events carry only the space id, page params and click info.
        logEvent(null, Event.EventType.CLICK, spaceId, null, pageParams, null, clickInfo, null);
    }

    /**
     * Same as the three-argument logDirectEvent, but passes a host on to LogDirect.
     */
    public void logDirectEvent(final String eventName, final PageParams pageParams, final int samplingPercentage, final String host) {
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        final int timeStamp_s = (int) (System.currentTimeMillis() / 1000);

        mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                mLogDirect.logDirectEvent(eventName, pageParams, mBatchParameter, samplingPercentage, timeStamp_s, host);
            }
        });
    }

    /**
     * Set a batch parameter to the singleton instance of 13N
     * To remove a batch parameter , value should be passed as null
     * @param key Name of the batch parameter
     * @param value Value of the batch parameter
     */
    public void setBatchParam(final String key, final String value) {
        // Copy-on-write update on the actor: each old entry is copied into a new object and the
        // key is then set. Copied values go through optString, so they are stored as strings; for
        // example "prop" set to 7 becomes "7" after any later setter runs. A JSONException on put
        // is logged and the rest still applies.
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                try {
                    jsObj.put(key,value);
                } catch (JSONException e) {
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }
                // Replacing the reference, rather than editing the old object, leaves events
                // already built with the parameters they captured.
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Set a batch parameter to the singleton instance of 13N
     * To remove a batch parameter , value should be passed as null
     * @param key Name of the batch parameter
     * @param value Value of the batch parameter
     */
    public void setBatchParam(final String key, final Integer value) {
        // Same copy-on-write steps as the String overload; the new value is stored as a number
        // until a later update copies it as a string.
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                try {
                    jsObj.put(key,value);
                } catch (JSONException e) {
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Stores the partner under the "tsrc" batch parameter with the same copy-then-replace steps.
     */
    public void setDownloadPartner(final String partner) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                try{
                    jsObj.put("tsrc",partner);
                } catch (JSONException e){
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Stores the referrer under the "_pnr" batch parameter.
     */
    public void setDownloadReferrer(final String referrer) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                try{
                    jsObj.put("_pnr",referrer);
                } catch (JSONException e){
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Stores the distributor under the "_dtr" batch parameter.
     */
    public void setDownloadDistributor(final String dist) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                try{
                    jsObj.put("_dtr",dist);
                } catch (JSONException e){
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Stores the id as a number under "prop"; the next batch-parameter update copies it as a
     * string.
     */
    public void setOneTrackProperty(final int propertyId) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                try{
                    jsObj.put("prop",propertyId);
                } catch (JSONException e){
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Location logging is not implemented; this call does nothing.
     *
     * @param location of the time when calling this api.
     * @param params custom key value pair to be logged
     */
    public void logLocation(Location location, Map<String, String> params)
    {

    }

    /**
     * To mark enabling or disabling location tracking
     *
    */
    public void enableLocationTracking(final boolean enabled)
    {
        // Posted to the actor so it runs after the constructor's task. The null check covers a
        // provider that the setup task did not create.
        runAsync(new Runnable() {
            @Override
            public void run() {
                if(mLocationDataProvider!=null) {
                    mLocationDataProvider.enableLocationTracking(enabled);
                }
                else{
                    Logger.e(TAG, "YI13N is not initialized yet, please try again later");
                }
            }
        });
    }

    /**
     * Only the location providers that meet the criteria are read; null reads every enabled one.
     * Posted after the constructor's task, which assigns the provider.
     */
    public void setLocationCriteria(final Criteria criteria) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mLocationDataProvider.setLocationCriteria(criteria);
            }
        });
    }

    /**
     * To log telemetry information
     * @param eventType to define type of telemetry data
     * @param data json string containing key value pair of telemetry information.
     */
    public void logTelemetry(TelemetryEventType eventType, String data) {
        // Parses data only to check that it is a JSON object; for example "[1]" fails, because an
        // array is not an object. Invalid data is logged and dropped.
        boolean validData = true;
        try {
            new JSONObject(data);
        }
        catch (JSONException e){
            validData = false;
            Logger.e(TAG, "Telemetry data is not valid");
        }
        if(validData) {
            // Telemetry is logged under the app space id, with no screen, event name or page
            // params.
            logEvent(null, Event.EventType.TELEMETRY, mAppSpaceId, null, null, null, null, new Telemetry(eventType, data));
        }
    }


    /**
     * Writes the cached 13N data to disk
     */
    public void flush()
    {
        // The work runs on the deferred queue, so before resume a flush waits with the events it
        // would write; the null argument means no completion callback.
        if(this.mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
            return;
        }
        mDeferredQueue.runAsync(new Runnable() {
            @Override
            public void run() {
                mMemoryBuffer.flushToDisk(null);
            }
        });
    }

    /**
     * Returns the stored first visit timestamp, or -1 if it is not available
     */
    public int getFirstVisitTimestamp(){
        // Reads the "fv" int from private shared preferences; a missing context or a missing value
        // gives -1.
        if(mContext == null)
            return -1;
        SharedPreferences sp = mContext.getSharedPreferences("yi13n_ywa_session_data", Context.MODE_PRIVATE);
        return sp == null ? -1 :
                sp.getInt("fv", -1);
    }

    /**
     * Returns the value of an existing batch parameter
     * @param key Key of existing batch parameter
     * @return the value of the batch parameter, or an empty string if it is not set
     */
    public String getBatchParamValue(final String key){
        // runSync blocks the caller until the actor runs the read, so setters posted earlier from
        // the same thread are already applied. A missing key gives an empty string from optString.
        final String result[] = new String[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                result[0] = mBatchParameter.optString(key);
            }
        });
        return result[0];
    }

    /**
     * Removes an existing batch parameter from 13N
     * @param key Key of batch parameter
     */
    public void removeBatchParam(final String key){
        // Uses the same copy-then-replace steps as the setters, with copied values again turned
        // into strings.
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject jsObj = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> bpKeys = mBatchParameter.keys();
                    while(bpKeys.hasNext()){
                        String objKey = bpKeys.next();
                        String objValue = mBatchParameter.optString(objKey);
                        try {
                            jsObj.put(objKey,objValue);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                // Removed from the copy, so events that hold the old object keep the key.
                jsObj.remove(key);
                mBatchParameter = jsObj;

            }
        });
    }

    /**
     * Checked on the caller's thread before anything is queued: an empty name, or "ao" or "b" in
     * any case, is logged and ignored. Other names go to the uploader on the actor.
     */
    public void setCookieValue(final String name, final String value) {
        if(Utils.isEmpty(name)){
            Logger.e(TAG,"Name of the cookie is empty");
            return;
        }
        if(name.equalsIgnoreCase("ao") || name.equalsIgnoreCase("b")){
            Logger.e(TAG,"Try to set ao cookie or bcookie. This call will not set cookie");
            return;
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The uploader is built by the constructor's task; if it is missing the call is
                // logged and dropped.
                if (mUploader != null) {
                    mUploader.setCookieValue(name, value);
                } else {
                    Logger.e(TAG, "YI13N is not initialized yet, please try again later");
                }
            }
        });

    }

}
