package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.util.Constants;
import com.yahoo.uda.yi13n.internal.VNodeData;
import com.yahoo.uda.yi13n.internal.YI13NFileState;

import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Set;

/**
 * The transfer manager is responsible for managing the size of the device disks and
 * transferring files to the network server.
 */
public class TransferManager extends ProviderBase implements Observer.OnDataChangeObserver {

    public static final String TAG = "TransferManager";

    /**
     * The max limitation for current file number.
     */
    protected static final int DEFAULT_MAX_FILE_COUNT = 1500;

    /**
     * The maximum allowed count to retry uploading the file.
     */
    private static final int MAX_UPLOAD_RETRY_COUNT = 6;

    /**
     * The vNode data provider reference.
     */
    protected VNodeDataProvider mVNodeDataProvider;

    /**
     * The reachability data provider reference.
     */
    protected ReachabilityDataProvider mReachabilityDataProvider;

    /**
     * The list of the files to upload. The key is the name of the file and the value is the state of the file.
     */
    protected HashMap<String, YI13NFileState> mFileUploadStatusDictionary;

    /**
     * The comparator to compare each file that will be uploaded.
     */
    protected Comparator mComparator;

    /**
     * The maximum number for the current file will include in the file list.
     */
    protected int mMaxFileCount;

    /**
     * The maximum number for the file will upload.
     */
    protected int mMaxUploadCount = 10;

    /**
     * The number of uploads currently in progress.
     */
    protected int mCurrentUploadCount = 0;

    /**
     * The reachability data.
     */
    protected ReachabilityData mReachabilityData;

    /**
     * The flag indicate whether current transfer manager has been initialized or not.
     */
    private boolean mInitialized = false;

    /**
     * The constructor of the class.
     *
     * @param tag             The actor string tag
     * @param queue           The actor queue on which the actor is running.
     * @param config          The properties to be checked by this object.
     * @param context         The application context of this module.
     * @param vNodeProvider   The vNode data provider will provide all the information about loggings files.
     * @param reachProvider   The reachablity provider will provide all the infromation about current network
     */
    public TransferManager(String tag, QueueBase queue, Properties config, Context context,
                           VNodeDataProvider vNodeProvider, ReachabilityDataProvider reachProvider) {

        super(tag, queue, config, context);

        mVNodeDataProvider = vNodeProvider;
        mReachabilityDataProvider = reachProvider;

        try {
            // A missing or unparsable value leaves mMaxFileCount at 0, which the check below
            // replaces.
            if (config.containsKey("YI13NConfigOptionMaxFileCount")) {
                this.mMaxFileCount = Integer.parseInt(mProperties.get("YI13NConfigOptionMaxFileCount").toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "Max file count value not passed in correctly");
        }

        // Zero, negative or unset limits fall back to 1500.
        if (mMaxFileCount <= 0) {
            this.mMaxFileCount = DEFAULT_MAX_FILE_COUNT;
        }

    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        // Unlike the base class this does not call updateData; the callback gets 0 before any
        // files are processed.
        runAsync(new Runnable() {
            @Override
            public void run() {
                init();
                if(callback != null) {
                    callback.onCompleted(0);
                }
                processFiles();
            }
        });
    }

    /**
     * On first call, creates the needed objects and loads the logging files from disk.
     */
    private void init() {
        // Runs only once, so later refreshes keep the in-memory upload states.
        if(mInitialized) {
            return;
        }

        mFileUploadStatusDictionary = new HashMap<String, YI13NFileState>();

        // Orders by the millisecond timestamp before ".YI13N", so the oldest file is polled first.
        mComparator = new Comparator<String>() {

            // compare 2 filenames.
            // filenames look like this '1403117132870.YI13N'
            // these numbers represent the time in milliseconds since epoch
            public int compare(String lhs, String rhs) {
                long lhs_fnmTime = Long.parseLong(lhs.substring(0, lhs.indexOf(".YI13N")));
                long rhs_fnmTime = Long.parseLong(rhs.substring(0, rhs.indexOf(".YI13N")));

                if ( (lhs_fnmTime - rhs_fnmTime) > 0) {
                    return 1;
                }

                // lhs goes before rhs
                return -1;
            }

        };

        // init the files
        syncFromDiskToDictionary();

        // set flag
        mInitialized = true;
    }

    /**
     * Will be called on init to add the logging files on disk to the dictionary
     */
    private void syncFromDiskToDictionary() {
        Logger.d(TAG, "Syncing from disk to in-memory dictionary");

        // lets add all the files
        for(String file : mVNodeDataProvider.lsLoggingFiles()) {
            // Files found on disk start as Waiting with zero upload and remove retries.
            mFileUploadStatusDictionary.put(file, new YI13NFileState(file, "TEST!!!!!", YI13NFileState.State.Waiting, 0, 0));
            Logger.d(TAG, "File added to the dictionary " + file);
        }
    }

    /**
     * Will process the files and take a decision regarding disk size and
     * transfer status
     */
    protected void processFiles() {
        try {
            Logger.d(TAG, "Process files has been called");
            // lets do our checks for files
            if (mFileUploadStatusDictionary.isEmpty()) {

                // no files to upload
                return;

            }

            // sort those files according to time in name
            Set<String> keys = mFileUploadStatusDictionary.keySet();

            // sort the files based on timestamp
            PriorityQueue<String> fileQueue = new PriorityQueue<>(
                    mFileUploadStatusDictionary.size(), mComparator);

            // The queue holds a copy of the keys, so entries can be removed from the dictionary
            // inside the loop below.
            for (String key : keys) {
                fileQueue.offer(key);
            }

            // check for disk space
            int potentialFilesToRemove = 0;
            int totalFiles = mFileUploadStatusDictionary.size();
            boolean fetchedReachabilityData = false;

            // Beyond the limit, the excess plus a quarter of the limit is marked for deletion.
            // With 1600 files and a limit of 1500: 100 + 375 = 475.
            if (totalFiles - mMaxFileCount > 0) {
                // disk seems to be full, we need o remove files
                potentialFilesToRemove = totalFiles - mMaxFileCount + (mMaxFileCount / 4);
                // lets clean up 25% of files
            }

            if (potentialFilesToRemove > 0) {
                Logger.d(TAG, "GOING TO DELETE FILES. POTENTIAL NUM :" + potentialFilesToRemove);
            }

            while (!fileQueue.isEmpty()) {
                String filename = fileQueue.poll();
                YI13NFileState fileStatus = mFileUploadStatusDictionary
                        .get(filename);
                Logger.d(TAG, "In the Loop file :" + fileStatus.getFileName() + fileStatus.getState());

                switch (fileStatus.getState()) {
                    case Waiting:
                        // we need to check some things
                        if (mCurrentUploadCount < mMaxUploadCount) {
                            // Reachability is refreshed at most once per pass, and only when an
                            // upload slot is free.
                            if (!fetchedReachabilityData) {
                                mReachabilityDataProvider.forceRefreshSync();
                                mReachabilityData = (ReachabilityData) mReachabilityDataProvider.getData();
                                fetchedReachabilityData = true;
                            }

                            // A started upload also counts toward the removal target, since the
                            // file is deleted once it is Done.
                            if (mReachabilityData.mIsNetworkReachable) {
                                // alright, we have a connection at the moment
                                // we can upload

                                // notify the observers to upload the file
                                fireUpload(filename);

                                // set file state to InProgress
                                mCurrentUploadCount++;
                                fileStatus
                                        .setState(YI13NFileState.State.InProgress);

                                // reduce the potential count by one
                                potentialFilesToRemove--;

                                // Leaves the switch, so a file just sent is never deleted in the
                                // same pass.
                                break;
                            } else {
                                // no connection at the moment, we would just
                                // skip the upload
                                Logger.d(TAG, "No connection at this time, we would just skip the upload");
                            }


                        }

                        // Reached only when no slot is free or there is no network; the oldest
                        // waiting files are then deleted.
                        if (potentialFilesToRemove > 0) {
                            // this is a file that needs to be removed
                            // disk is full and upload attempts are not received
                            fileStatus.setState(YI13NFileState.State.Remove);
                            Logger.d(TAG, "DISK FULL. Need to delete file " + fileStatus.getFileName());
                            removeFile(fileStatus);

                            potentialFilesToRemove--;
                            PageParams params = new PageParams();
                            params.addPair("fileName", fileStatus.getFileName());
                            YI13NImpl.getInstance().logInternal("DISK FULL. Need to delete file", params);
                        }
                        break;

                    // Uploaded or already marked files are deleted; a failed delete is retried on
                    // later passes.
                    case Done:
                    case Remove:
                        // we will just try to remove the file
                        fileStatus.setState(YI13NFileState.State.Remove);
                        removeFile(fileStatus);
                        break;

                    // Left alone until the uploader reports back through onReceived.
                    case InProgress:
                        break;

                    // Error files stay in the dictionary and are logged again on every pass.
                    case Error:
                        Logger.e(TAG, "Encountered a file with error state : " + fileStatus.getFileName());
                        PageParams params = new PageParams();
                        params.addPair("fileName", fileStatus.getFileName());
                        YI13NImpl.getInstance().logInternal("File entered error state", params);
                        break;

                    default:
                        // we should not reach here.
                        break;

                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Process files encountered some issues", e);
        }
    }

    /**
     * Remove a file off the disk
     *
     * @param fileStatus the state of the file to remove
     */
    private void removeFile(YI13NFileState fileStatus) {

        // Up to three delete attempts across passes; after that the file is marked Error and no
        // further delete is tried.
        if (fileStatus.getRemoveRetryCounter() < 3) {
            // try and remove the file
            if (mVNodeDataProvider.removeFile(fileStatus.getFileName())) {
                // Only a successful delete drops the file from the dictionary.
                mFileUploadStatusDictionary.remove(fileStatus.getFileName());
            } else {
                fileStatus.increaseRemoveCounter();
            }
        } else {
            fileStatus.setState(YI13NFileState.State.Error);
        }

    }

    /**
     * Fires an upload event and lets other people respond to the event
     */
    protected void fireUpload(String fileName) {
        // Observers are called directly on the current thread, not posted to the queue.
        Logger.d(TAG, "File will be uploaded" + fileName);
        FileToBeUploadedData data = new FileToBeUploadedData(fileName);
        for (Observer.OnDataChangeObserver observer : mObservers) {
            observer.onReceived(this, data);
        }
    }

    @Override
    public void onReceived(final ProviderBase sender, final DataCapsuleBase data) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sender instanceof Uploader) {
                        Logger.d(TAG, "Received notification from uploader");

                        FileUploadStatusData statusData = (FileUploadStatusData) data;

                        YI13NFileState fileStatus = mFileUploadStatusDictionary.get(statusData.mFileName);
                        // Only status 200 counts as success; any other code is treated as a failed
                        // upload.
                        if (statusData.mStatusCode == Constants.NETWORK_SUCCESS_CODE) {

                            // boom we are done.
                            fileStatus.setState(YI13NFileState.State.Done);
                            // Frees the slot and runs a pass, which deletes this Done file and may
                            // start the next upload.
                            mCurrentUploadCount--;

                            // lets check for space now and our queue.
                            processFiles();

                        } else {

                            // the upload failed, lets retry
                            if (fileStatus.getUploadRetryCounter() < MAX_UPLOAD_RETRY_COUNT) {
                                // The file goes back to Waiting until its retry counter reaches
                                // MAX_UPLOAD_RETRY_COUNT. No pass is started here, so the retry
                                // waits for the next processFiles call.
                                fileStatus.setState(YI13NFileState.State.Waiting);
                                fileStatus.increaseUploadCounter();
                            } else {
                                // we are not retrying. file state error
                                fileStatus.setState(YI13NFileState.State.Error);
                                PageParams params = new PageParams();
                                params.addPair("fileName", Utils.isEmpty(fileStatus.getFileName()) ? "" : fileStatus.getFileName());
                                YI13NImpl.getInstance().logInternal("6 times of uploading all failed", params);
                            }

                            // The slot is freed whether the file will be retried or not.
                            mCurrentUploadCount--;
                        }
                    } else if (sender instanceof VNodeDataProvider) {
                        Logger.d(TAG, "Received notification from vnode data provider");

                        VNodeData vNodeData = (VNodeData) data;
                        String filename = vNodeData.mFileName;

                        // Only ".YI13N" names are added, since the comparator parses the part
                        // before that suffix as a timestamp.
                        if (filename.endsWith(".YI13N")) {
                            // make sure we only add our files, not some other
                            // files by mistake
                            mFileUploadStatusDictionary.put(filename, new YI13NFileState(filename, "TEST!!!!!", YI13NFileState.State.Waiting, 0, 0));

                            Logger.d(TAG, "File has been added to the dictionary with waiting state : " + vNodeData.mFileName);
                        }

                        // A new file triggers a pass so it can be uploaded or trigger cleanup.
                        processFiles();

                    } else {
                        Logger.e(TAG, "Unknown notification received");
                    }

                } catch (Exception e) {
                    Logger.e(TAG, "Exception happened when handling callback", e);
                }
            }
        });
    }

    /**
     * Set the max upload count per cycle.
     *
     * @param maxUploadCount The max upload count per cycle.
     */
    protected void setMaxUploadCount(int maxUploadCount) {
        // No bounds check; 0 or less means no upload is ever started.
        mMaxUploadCount = maxUploadCount;
    }
}
