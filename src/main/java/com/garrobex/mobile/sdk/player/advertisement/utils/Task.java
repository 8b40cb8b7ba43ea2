/*
 * Holds the changing state of one ad request: the source it came from, the ad resolved so far, any
 * error, the elapsed time and a hop count. VrmAdServices updates it as fetches finish and then
 * calls complete(). No method moves the state back, so once done, isWorking() stays false.
 */
package com.garrobex.mobile.sdk.player.advertisement.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Task<Ad, Source> {

    enum State {
        WORKING, DONE
    }

    @NonNull
    private State state = State.WORKING;

    /**
     * Counts the responses received for this task; VrmAdServices stops following wrapper redirects
     * when this reaches 3.
     */
    private int hops;

    @Nullable
    private Ad ad;

    /**
     * Milliseconds. onComplete in VrmAdServices adds each hop's time to it, while onError
     * overwrites it.
     */
    private long time;

    @Nullable
    private Exception error;

    @NonNull
    private final Source source;

    public Task(@NonNull Source source) {
        this.source = source;
    }

    @NonNull
    public Source getSource() {
        return source;
    }

    @Nullable
    public Ad getAd() {
        return ad;
    }

    public void setAd(@Nullable Ad ad) {
        this.ad = ad;
    }

    public void complete() {
        this.state = State.DONE;
    }

    public boolean isWorking() {
        return state == State.WORKING;
    }

    public boolean hasAd() {
        return ad != null;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Nullable
    public Exception getError() {
        return error;
    }

    public void setError(@NonNull Exception error) {
        this.error = error;
    }

    public void incHops() {
        this.hops++;
    }

    public int getHops() {
        return hops;
    }
}
