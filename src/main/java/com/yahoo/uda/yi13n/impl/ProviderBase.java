package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The base class which is an actor subclass. Simply provides some observer sementics apis and also force
 * refresh methods. This should be rarely used as the subclass.
 */
public abstract class ProviderBase extends Actor {

    /**
     * The config file used for this class.
     */
    protected final Properties mProperties;

    /**
     * The context of this package.
     */
    protected final Context mContext;

    /**
     * The data wrapped by data capsule object.
     */
    protected DataCapsuleBase mData;

    /**
     * The list of the observers of the data
     */
    protected List<Observer.OnDataChangeObserver> mObservers = new ArrayList<Observer.OnDataChangeObserver>();

    /**
     * The constructor of the class.
     *
     * @param tag        The actor string tag
     * @param queue      The actor queue on which the actor is running.
     * @param properties The properties specified for the yd13n module
     * @param context    The activity context.
     */
    public ProviderBase(String tag, QueueBase queue, Properties properties, Context context) {
        // Subclasses share this actor's queue for all access to mData and mObservers.
        super(tag, queue);
        mProperties = properties;
        mContext = context;
    }

    /**
     * Notify all the observers of the data.
     */
    protected void notifyObservers() {
        // Observers run later on the actor queue and receive whatever mData holds at that moment,
        // not when this was called.
        final ProviderBase finalThis = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The list is only changed through runSync on this actor, so it is not modified
                // during this loop.
                for (Observer.OnDataChangeObserver observer : mObservers) {
                    observer.onReceived(finalThis, mData);
                }
            }
        });
    }

    /**
     * Add the observer of the data.
     *
     * @param observer The observer to add.
     */
    protected void addObserver(final Observer.OnDataChangeObserver observer) {
        // Null observers are ignored.
        if (observer == null) {
            return;
        }

        runSync(new Runnable() {
            @Override
            public void run() {
                // Duplicates are not checked; an observer added twice is notified twice.
                mObservers.add(observer);
            }
        });
    }

    /**
     * Remove the observer of the data.
     *
     * @param observer The observer to remove.
     */
    protected void removeObserver(final Observer.OnDataChangeObserver observer) {
        if (observer == null) {
            return;
        }

        runSync(new Runnable() {
            @Override
            public void run() {
                // Removes only the first matching entry.
                mObservers.remove(observer);
            }
        });
    }


    /**
     * The callback always gets 0 once updateData returns; nothing reports a failed refresh.
     */
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                updateData();
                if(callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    /**
     * Update the mData object. This is by default empty implementation.
     */
    protected void updateData() { }

    /**
     * Returns the current data associated with the provider. The data is not provided by observer semantics however
     * is explicitly fetched by this API.
     *
     * @return The cached data by the provider itself.
     */
    public DataCapsuleBase getData() {
        // One-element array lets the runnable hand the value back out of the anonymous class.
        final DataCapsuleBase[] result = new DataCapsuleBase[1];

        runSync(new Runnable() {
            @Override
            public void run() {
                // Read on the actor queue so it sees the latest mData written by updateData.
                result[0] = mData;
            }
        });

        return result[0];
    }
}
