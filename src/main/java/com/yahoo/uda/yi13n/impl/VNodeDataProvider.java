/*
 * Keeps the SDK's data as files in one directory, watches that directory, and tells registered
 * observers whenever a file there is written and closed. forceRefresh runs init, which picks the
 * directory and starts a YI13NFileObserver; that watcher calls onChanged, which wraps the file
 * name and event in VNodeData and hands it to each entry of mObservers. JSON reads and writes go
 * through runAsync and report 0 or -1 to a callback, also logging a failure event through
 * YI13NImpl. removeFile, lsLoggingFiles and getSamplingValue go through runSync and return a
 * result. Calls made before init has run use the constructor's folder, because init may replace
 * mDirPath.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.internal.VNodeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class VNodeDataProvider extends ProviderBase implements Observer.onFileChanged {
    public static final String TAG = "VNodeDataProvider";

    /**
     * Held in a field for the provider's lifetime, since a FileObserver that is garbage collected
     * stops delivering events.
     */
    private YI13NFileObserver mFileMonitor;
    /**
     * Guards init so that repeated forceRefresh calls do not create and start a second watcher on
     * the same directory.
     */
    private boolean mInitialized = false;
    /**
     * When null, files go through Context.openFileInput/openFileOutput in the app's internal files
     * directory. Otherwise they are plain File paths under this folder.
     */
    private String mDirPath;
    /**
     * The match is case-sensitive on the suffix: "a.YI13N" is accepted, while "a.yi13n" and
     * "a.YI13N.tmp" are rejected.
     */
    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            if(name.endsWith(".YI13N")) {
                return true;
            }

            return false;
        }
    };

    /**
     * Shared by every instance. Used only to pick a new sampling value.
     */
    private static Random sRandom = new Random();

    public VNodeDataProvider(String tag, QueueBase queue, Properties params, Context context, String dataFolder) {
        super(tag, queue, params, context);
        mDirPath = dataFolder;
    }

    /**
     * Once it has run, mDirPath holds the directory the watcher observes, so later reads, writes
     * and listings go to the same folder.
     */
    private void init() {

        if(mInitialized) {
            return;
        }

        File directory = null;

        // A secondary process such as "com.app:remote" reports a name that differs from the
        // package "com.app". Each such process gets its own subfolder of filesDir, which overrides
        // the constructor's dataFolder. If either name is empty, the override is skipped.
        String processName = getProcessName();
        String packageName = getPackageName(mContext);
        if (!Utils.isEmpty(processName) && !Utils.isEmpty(packageName) && !processName.equals(packageName)) {
            Logger.d(TAG, "processName and packageName doesn't match. Must be a multi-process application");
            mDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + processName;
        }

        if (mDirPath != null) {
            directory = new File(mDirPath);
        } else {
            directory = mContext.getFilesDir();
        }

        // The result of mkdirs is not checked. The watcher is started even if creation failed.
        if(!directory.exists()) {
            directory.mkdirs();
        }

        Logger.d(TAG, "File repo created" + directory.getAbsolutePath());

        // The watcher gets an absolute path and reports only close-after-write events back to
        // onChanged.
        mFileMonitor = new YI13NFileObserver(directory.getAbsolutePath(), this);
        mFileMonitor.startWatching();


        mInitialized = true;
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        // The callback always receives 0 once init has returned, whether the directory already
        // existed or not.
        runAsync(new Runnable() {
            @Override
            public void run() {
                init();

                if (callback != null)
                    callback.onCompleted(0);
            }
        });
    }

    /**
     * FileObserver delivers events on its own thread. Posting through runAsync moves the walk over
     * mObservers onto the provider's queue.
     */
    @Override
    public void onChanged(final String fileName, final int event) {

        Logger.d(TAG, "Notification from YI13NFileObserver got");

        // Inside the anonymous Runnable, "this" would be the Runnable, so the provider is captured
        // here to be passed as the notification source.
        final VNodeDataProvider finalThis = this;

        runAsync(new Runnable() {
            @Override
            public void run() {
                VNodeData vNodeData = new VNodeData(fileName, event);

                for(Observer.OnDataChangeObserver obs : mObservers) {
                    obs.onReceived(finalThis, vNodeData);
                }
            }
        });

    }

    protected void writeJsonToFile(final String fileName, final JSONObject internalJsonObjectData, final Callback.FileContentWriteCallback callback) {

        // A null or empty object writes nothing and leaves any existing file untouched. The
        // callback still gets 0, synchronously, on the caller's thread.
        if ((internalJsonObjectData == null) || (internalJsonObjectData.length() == 0)) {
            if (callback != null) {
                callback.onCompleted(0);
            }

            return;
        }

        runAsync(new Runnable() {
            @Override
            public void run() {
                FileOutputStream stream = null;
                String exceptionString = "";
                boolean bGood = true;

                try {
                    if (mDirPath == null) {
                        // MODE_PRIVATE replaces any earlier content of the file instead of
                        // appending to it.
                        stream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    } else {
                        stream = new FileOutputStream(new File(mDirPath, fileName));
                    }

                    stream.write(internalJsonObjectData.toString().getBytes("UTF-8"));

                }catch(FileNotFoundException e){
                    exceptionString = "FileNotFoundException";
                    bGood = false;
                    Logger.e(TAG, "FileNotFoundException happened when we write json onto disk", e);
                }
                catch(IOException e){
                    exceptionString = "IOException";
                    bGood = false;
                    Logger.e(TAG, "IOException happened when we write json onto disk", e);
                }
                catch(Exception e){
                    exceptionString = "Exception";
                    bGood = false;
                    Logger.e(TAG, "Error happened when we write json onto disk", e);
                }
                finally{
                    try {
                        if(stream != null) {
                            // A failed close marks the whole write as failed even if every byte
                            // was already written.
                            stream.close();
                        }
                    }catch(IOException e){
                        bGood = false;
                        exceptionString = "Exception during final close";
                    }

                }

                // This line is logged on failure as well as on success.
                Logger.d(TAG, "JSON has been written into file system " + fileName);

                if(callback != null)
                {
                    if(bGood)
                    {
                        callback.onCompleted(0);
                    }
                    else
                    {
                        callback.onCompleted(-1);
                    }
                }

                // On failure a "Write file failure" event records the file name, or "" if it is
                // null or empty, together with the exception category set above.
                if(!bGood) {
                    String fileNameRecord = "";
                    if(!Utils.isEmpty(fileName)) {
                        fileNameRecord = fileName;
                    }

                    PageParams params = new PageParams();
                    params.addPair("fileName", fileNameRecord);
                    params.addPair("Exception", exceptionString);

                    YI13NImpl.getInstance().logInternal("Write file failure", params);
                }
            }
        });
    }

    /**
     * The result arrives only through the callback, as 0 with the parsed object or -1 with null.
     */
    protected void getJsonFromFile(final String fileName, final Callback.FileContentReadCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                FileInputStream stream = null;
                JSONObject json = null;
                String exceptionString = "";
                boolean bGood = true;

                try {
                    if(mDirPath == null) {
                        stream = mContext.openFileInput(fileName);
                    }
                    else {
                        stream = new FileInputStream(new File(mDirPath, fileName));
                    }

                    // The buffer is sized from available(), which for a local file is its
                    // remaining length, and is filled by a single read.
                    byte[] buffer = new byte[stream.available()];
                    stream.read(buffer, 0, buffer.length);

                    stream.close();

                    // next: parse it
                    String result = new String(buffer, "UTF-8");

                    bGood = true;
                    // Invalid JSON, including an empty file that decodes to "", throws here. It
                    // falls into the generic Exception branch, so the callback gets -1 and a null
                    // object.
                    json = new JSONObject(result);
                }
                catch(FileNotFoundException e)
                {
                    exceptionString = "FileNotFoundException";
                    bGood = false;
                    Logger.e(TAG, "FileNotFoundException happened when we read json out", e);
                }
                catch(IOException e)
                {
                    exceptionString = "IOException";
                    bGood = false;
                    Logger.e(TAG, "IOException happened when we read json out", e);
                }
                catch(Exception e)
                {
                    exceptionString = "Exception";
                    bGood = false;
                    Logger.e(TAG, "Error happened when we read json out", e);
                }
                finally{
                    // Closing again here covers the paths where an exception skipped the close
                    // inside the try; closing an already closed FileInputStream has no effect.
                    try {
                        if(stream != null) {
                            stream.close();
                        }
                    }
                    catch(IOException e){
                        exceptionString = "Exception during final close";
                        bGood = false;
                    }
                }

                if(callback != null)
                {
                    if(bGood)
                    {
                        callback.onCompleted(0, json);
                    }
                    else
                    {
                        callback.onCompleted(-1, json);
                    }
                }

                if(!bGood)
                {
                    {
                        String fileNameRecord = "";
                        if(!Utils.isEmpty(fileName)) {
                            fileNameRecord = fileName;
                        }

                        PageParams params = new PageParams();
                        params.addPair("fileName", fileNameRecord);
                        params.addPair("Exception", exceptionString);
                        YI13NImpl.getInstance().logInternal("Read file failure", params);
                    }
                }
                else
                {
                    Logger.d(TAG, "JSON has been read out from file system " + fileName);
                }
            }
        });
    }

    /**
     * Returns false when the file is missing or could not be deleted.
     */
    protected boolean removeFile(final String fileName) {
        final boolean[]  bReturn = new boolean[1];

        runSync(new Runnable() {
            @Override
            public void run() {
                if(mDirPath == null) {
                    bReturn[0] = mContext.deleteFile(fileName);
                }
                else {
                    bReturn[0] = new File(mDirPath, fileName).delete();
                }
            }
        });

        return bReturn[0];
    }

    /**
     * Returns bare file names, not paths, in the order File.list gives them.
     */
    public List<String> lsLoggingFiles() {
        final List<String> result = new ArrayList<String>();

        runSync(new Runnable() {
            @Override
            public void run() {
                File storageDir = null;

                if (mDirPath != null) {
                    storageDir = new File(mDirPath);
                } else {
                    storageDir = mContext.getFilesDir();
                }

                String[] fileNameList = storageDir.list(sLoggingFileNameFilter);
                // File.list returns null when the directory is missing or is not a directory,
                // which leaves the list empty.
                if (fileNameList != null) {
                    for (String s : fileNameList) {
                        result.add(s);
                    }
                }
            }
        });

        return result;
    }

    /**
     * Any stored value from 0 to 100 inclusive is kept. For example, "42" gives 42, while "150",
     * "abc" or "42\n" (parseInt rejects the trailing newline) each trigger a reset to a new random
     * value.
     */
    protected int getSamplingValue() {
        final int[] value = new int[1];

        runSync(new Runnable() {
            @Override
            public void run() {
                String strValue = getValueFromFile("sampling");
                if (Utils.isEmpty(strValue)) {
                    value[0] = resetSamplingValue();
                } else {
                    try {
                        int intValue = Integer.parseInt(strValue);
                        if (intValue < 0 || intValue > 100) {
                            value[0] = resetSamplingValue();
                        } else {
                            value[0] = intValue;
                        }
                    } catch(Exception e) {
                        value[0] = resetSamplingValue();
                    }
                }
            }
        });

        return value[0];
    }

    /**
     * This always reads from the app's internal files directory and ignores mDirPath. It returns
     * "" on any failure, such as a missing file on first run, which getSamplingValue treats as "no
     * value yet".
     */
    private String getValueFromFile(String fileName) {
        try {
            FileInputStream stream = mContext.openFileInput(fileName);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer, 0, buffer.length);
            stream.close();

            // next: parse it
            return new String(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "Error happened when we try to get value from file. File not found : ", e);
        } catch(IOException e) {
            Logger.e(TAG, "Error happened when we try to get value from file. IO Error : ", e);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get value from file", e);
        }

        return "";
    }

    /**
     * The write is asynchronous and replaces the file. It ignores mDirPath and always targets the
     * internal files directory.
     */
    protected void writeValueToFile(final String fileName, final String value) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream stream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    stream.write(value.getBytes("UTF-8"));
                    stream.close();
                } catch(FileNotFoundException e) {
                    Logger.e(TAG, "Error happened when we try to write value to file. File not found : ", e);
                } catch(IOException e) {
                    Logger.e(TAG, "Error happened when we try to write value to file. IO Error : ", e);
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we try to write value to file", e);
                }
            }
        });
    }

    private int resetSamplingValue() {
        // nextInt(100) yields 0 to 99.
        int value = sRandom.nextInt(100);

        // The value is returned before the asynchronous write has stored it.
        writeValueToFile("sampling", Integer.toString(value));

        return value;
    }

    /**
     * /proc/<pid>/cmdline holds the NUL-separated command line. Reading stops at the first NUL
     * (read returns 0) or at end of file (-1), so only the process name is kept. ISO-8859-1 maps
     * each byte to one char. Any error yields "".
     */
    private String getProcessName() {
        StringBuilder processNameBuilder = null;
        try	{
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            try	{
                processNameBuilder = new StringBuilder();

                int c;
                while ((c = reader.read()) > 0) {
                    processNameBuilder.append((char)c);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to getProcessName : ", e);
        }

        return processNameBuilder == null ? "" : processNameBuilder.toString();
    }

    /**
     * Returns "" if the lookup throws, which makes init keep the constructor's folder.
     */
    private String getPackageName(Context context) {
        String packName = "";

        try	{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            packName = packageInfo.packageName;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get app name : ", e);
        }

        return packName;
    }
}
