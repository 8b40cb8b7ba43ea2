/*
 * Holds the processing status of one logging file: its name, a state from the nested enum, and
 * separate upload and remove retry counters. The counters start from the constructor's values and
 * only rise through the increase methods.
 */
package com.yahoo.uda.yi13n.internal;

public class YI13NFileState {

    public enum State {
        Waiting, InProgress, Suspend, Done, Remove, Error,
    };

    private final String mFileName;
    private String mFilePath;
    private State mState;
    private int mFileUploadRetryCounter;
    private int mFileRemoveRetryCounter;

    public YI13NFileState(String fileName, String filePath, State state, int uploadRetryCounter,
            int removeRetryCounter) {
        mFileName = fileName;
        mFilePath = filePath;
        mState = state;
        mFileUploadRetryCounter = uploadRetryCounter;
        mFileRemoveRetryCounter = removeRetryCounter;
    }

    public void setState(State state) {
        mState = state;
    }

    public int getUploadRetryCounter() {
        return mFileUploadRetryCounter;
    }

    public int getRemoveRetryCounter() {
        return mFileRemoveRetryCounter;
    }

    /**
     * No cap is applied here; each call adds one, and the count is read back through
     * getUploadRetryCounter.
     */
    public void increaseUploadCounter() {
        mFileUploadRetryCounter++;
    }

    public void increaseRemoveCounter() {
        mFileRemoveRetryCounter++;
    }

    public State getState() {
        return mState;
    }

    public String getFileName() {
        return mFileName;
    }

}
