/*
 * Turns the app's activity callbacks into LifeCycleData updates: the constructor registers one
 * listener for all activities, each of its seven callbacks maps to one ActivityState, and update
 * hands the change to runAsync, which sets mData and notifies observers.
 */
package com.yahoo.uda.yi13n.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.LifeCycleData;

import java.util.Properties;

/**
 * The data provider for activity lifecycle. Each activity callback of the app becomes a
 * LifeCycleData for the observers.
 */
public class LifeCycleDataProvider extends ProviderBase {

    public LifeCycleDataProvider(String tag, QueueBase queue, Properties properties, Application app) {
        // The application context is kept rather than any activity, so the provider holds no
        // reference to a single screen.
        super(tag, queue, properties, app.getApplicationContext());
        // Registration happens once, in the constructor, and covers every activity of the app; the
        // activity argument of each callback is not used, so observers learn only the state, not
        // which activity changed.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                update(LifeCycleData.ActivityState.ACTIVITY_CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                update(LifeCycleData.ActivityState.ACTIVITY_STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                update(LifeCycleData.ActivityState.ACTIVITY_RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                update(LifeCycleData.ActivityState.ACTIVITY_PAUSED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                update(LifeCycleData.ActivityState.ACTIVITY_STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                update(LifeCycleData.ActivityState.ACTIVITY_SAVESTATE);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                update(LifeCycleData.ActivityState.ACTIVITY_DESTROYED);
            }
        });
    }

    /**
     * Android calls these callbacks on the main thread; the change is moved into runAsync so the
     * main thread only posts it.
     */
    private void update(final LifeCycleData.ActivityState state) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // mData holds only the newest state; a new LifeCycleData per callback means an
                // observer handed an earlier one keeps its own value.
                mData = new LifeCycleData(state);
                notifyObservers();
            }
        });
    }
}
