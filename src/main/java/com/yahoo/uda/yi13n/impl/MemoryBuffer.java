/*
 * Collects events in memory as JSON and hands them in batches to a NetworkSerializer. addEvent
 * appends to the buffer and requests a flush when a small early threshold or the configured
 * maximum is reached. flushToDisk swaps out the buffer, passes it to serializeAsync, and later
 * completes every waiting callback with the serializer's status. All buffer and callback-list
 * access runs in tasks on this actor's queue, including the serializer's completion, which is
 * re-queued before it touches the list.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

public class MemoryBuffer extends Actor {
    public static final String TAG = "MemoryBuffer";

    protected NetworkSerializer mNetworkSerializer;
    protected JSONArray mEventBuffer;
    protected ArrayList<Callback.FlushCallback> mCallbackArray;
    /**
     * Events per normal flush, taken from YI13NConfigOptionInMemoryMaxEvents; a missing,
     * unparsable or non-positive value gives 100, so "0" and "abc" both give 100.
     */
    protected int mMaxBufferCount;
    /**
     * Counts early flushes. They are allowed while it is at most 5, so up to six flushes of 3 or
     * more events happen before only mMaxBufferCount applies.
     */
    protected int mFlushCounter = 0;
    private final int INITIAL_MAX_EVENT_COUNT = 3;
    protected static final int DEFAULT_MAX_EVENT_COUNT = 100;

    public MemoryBuffer(QueueBase queue, final NetworkSerializer networkSerializer, final Properties config) {
        super("NetworkSerializer", queue);
        runAsync(new Runnable() {
            @Override
            public void run() {
                mNetworkSerializer = networkSerializer;
                mEventBuffer = new JSONArray();
                mCallbackArray = new ArrayList<Callback.FlushCallback>();

                try {
                    if (config.containsKey("YI13NConfigOptionInMemoryMaxEvents")){
                        mMaxBufferCount = Integer.parseInt(config.get("YI13NConfigOptionInMemoryMaxEvents").toString());
                    }
                } catch (Exception e){
                    Logger.e(TAG, "Max in-memory event count value not passed in correctly");
                }

                if (mMaxBufferCount<=0) {
                    mMaxBufferCount = DEFAULT_MAX_EVENT_COUNT;
                }
            }
        });
    }

    protected void addEvent(final Event event) {
        final MemoryBuffer finalThis = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null event adds nothing but still runs the threshold checks.
                if (event != null) {
                    mEventBuffer.put(event.toJSONObject());
                    Logger.d(TAG, "Event has been added to the event buffer");
                }

                if (mFlushCounter <= 5 && mEventBuffer.length() >= INITIAL_MAX_EVENT_COUNT) {
                    //flush early for the first few small batches
                    flushToDisk(null);
                    mFlushCounter++;
                }
                // flushToDisk only queues a task, so the buffer is still full when this check runs
                // right after an early flush.
                if (mEventBuffer.length() >= mMaxBufferCount) {
                    //flush to disk
                    finalThis.flushToDisk(null);
                }
            }
        });
    }

    protected void flushToDisk(final Callback.FlushCallback callback) {
        Logger.d(TAG, "FlushToDisk has been triggered");


        final MemoryBuffer finalThis = this;
        runAsync(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    mCallbackArray.add(callback);
                }

                // The first callback's flush is in flight, so a later caller just waits in the
                // list and receives that flush's status; requests with a null callback add nothing
                // to the list and are not held back here.
                if (mCallbackArray.size() > 1) {
                    //someone else has asked for flush, and we don't want to flush twice
                    return;
                }

                // With an empty buffer there is nothing to write, so the waiting callbacks are
                // completed at once.
                if (mEventBuffer.length() > 0) {
                    // hand the buffered events to the network serializer
                    JSONArray thisFlush = mEventBuffer;
                    // A fresh array takes new events while the old one is serialized, so events
                    // added meanwhile go into the next flush.
                    mEventBuffer = new JSONArray();
                    mNetworkSerializer.serializeAsync(thisFlush, new Callback.FlushCallback() {
                        @Override
                        public void onCompleted(final int status) {
                            finalThis.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    for (Callback.FlushCallback thisCallback : mCallbackArray) {
                                        thisCallback.onCompleted(status);
                                    }
                                    mCallbackArray.clear();
                                }
                            });
                        }
                    });
                } else {
                    for (Callback.FlushCallback thisCallback : mCallbackArray) {
                        thisCallback.onCompleted(0);
                    }
                    mCallbackArray.clear();
                }

            }
        });
    }
}
