package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 *   Contains some helper methods for file storage.
 */
public class FileStorage {

    private static final String TAG = "FileStorage";
    /**
     * 100 MiB, i.e. 104,857,600 bytes.
     */
    private static final long HUNDRED_MB = 1024L * 1024L * 100L;
    /**
     * Pattern.quote makes every character literal inside the class: / \ ? % * : | " < >
     */
    private static final String INVALID_FILENAME_CHARS_PATTERN = "[" + Pattern.quote("/\\?%*:|\"<>") + "]";

    /**
     *   Remove a folder.
     *
     *   @param  dir         The directory to remove.
     *   @return true if the directory and all its contents were removed, false otherwise or if not a directory
     */
    public static boolean removeDirectory(@NonNull File dir) {
        boolean result = false;
        if (dir.isDirectory()) {
            result = true;
            // Keeps going after a failed delete so as much as possible is removed. One failure
            // anywhere makes the result false.
            File[] files = dir.listFiles();
            // A folder that cannot be listed cannot be removed.
            if (files == null) {
                return false;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!removeDirectory(file)) {
                        result = false;
                    }
                } else if (!file.delete()) {
                    result = false;
                }
            }
            // The directory is deleted last because only an empty directory can be deleted.
            result &= dir.delete();
        }
        return result;
    }

    /**
     * Gets a suitable directory for file storage. Uses the app's external files directory when
     * external storage is mounted, otherwise the app's private files directory.
     *
     * @param context the context to use (can be activity or app context)
     * @return a File pointing to a suitable directory for file storage, or null if failed
     */
    @Nullable
    public static File getSuitableStorageDirectory(@Nullable Context context) {
        if (context == null) {
            return null;
        }

        String state = null;
        try {
            // A RuntimeException caused by RemoteException is treated as "state unknown" and falls
            // back to internal storage. Any other RuntimeException is rethrown.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {
        } catch (RuntimeException e) {
            if (!(e.getCause() instanceof RemoteException)) {
                throw e;
            }
        }

        if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    return externalFilesDir;
                }
            } catch (NullPointerException ignored) {
            } catch (RuntimeException e) {
                if (!(e.getCause() instanceof RemoteException)) {
                    throw e;
                }
            }
        }

        // Reached when external storage is not mounted, its query failed or it has no directory.
        return context.getFilesDir();
    }

    /**
     * Gets the storage directory used to store app specific data.
     *
     * @param context   the context to use (can be activity or app context)
     * @return the directory path or null if not available
     */
    public static String getYahooAppDataFolder(Context context) {
        return getSuitableStorageDirectory(context) != null
                ? getSuitableStorageDirectory(context).getAbsolutePath() : null;
    }

    /**
     * Returns the total size of a file or folder, logging the sizes of large files and of subfolders.
     */
    public static long logFolderSize(File file, String indent, int divisor) {
        if (file == null) {
            return 0;
        } else if (!file.isDirectory()) { // is a file
            return file.length();
        }

        long total = 0;
        for (File child : file.listFiles()) {
            if (child.isFile()) {
                if (Log.sLogLevel <= Log.WARN && child.length() >= HUNDRED_MB) {
                    Log.w(TAG, "f " + indent + child.getName() + ": " + child.length() / divisor);
                }
                total += child.length();
            } else {
                // Indent grows by two spaces per level, so the log shows nesting depth.
                long folderSize = logFolderSize(child, indent + "  ", divisor);
                total += folderSize;
                if (Log.sLogLevel <= Log.WARN) {
                    Log.w(TAG, "d " + indent + child.getName() + ": " + folderSize / divisor);
                }
            }
        }

        return total;
    }

    /**
     * Returns the number of bytes occupied by the files matching the given regex under a certain
     * directory. To include all files regardless of name, pass in null for filenameRegex
     *
     * @param targetDir the directory to perform the operation on
     * @param filenameRegex the regex to check filenames against with, or null to include all files
     * @return size of occupied directory
     */
    @IntRange(from = 0L)
    public static long getMatchingFilesSize(@NonNull File targetDir, @Nullable final Pattern filenameRegex) {
        // A missing path counts as 0. A plain file returns its length whether or not it matches
        // the regex.
        if (!targetDir.exists()) {
            return 0L;
        } else if (!targetDir.isDirectory()) {
            return targetDir.length();
        }

        long total = 0L;
        for (File innerFile : targetDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                // matches() must cover the whole name: "log.*" accepts "log1.txt" but not
                // "app.log".
                return filenameRegex == null || filenameRegex.matcher(filename).matches();
            }
        })) {
            // The regex only filters top-level entries; a matching subdirectory is counted in
            // full.
            total += innerFile.isDirectory() ? getMatchingFilesSize(innerFile, null) : innerFile.length();
        }
        return total;
    }

    /**
     * Removes illegal file name characters
     * @param fileName the name of the existing file to have characters removed
     * @return the clean file name
     */
    @NonNull
    public static String sanitizeFileName(@NonNull String fileName) {
        if (Util.isEmpty(fileName)) {
            return fileName;
        }

        // Characters are removed, not replaced: "a:b?.txt" becomes "ab.txt".
        return fileName.replaceAll(INVALID_FILENAME_CHARS_PATTERN, "");
    }
}
