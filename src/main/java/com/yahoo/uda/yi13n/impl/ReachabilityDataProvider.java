package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

/**
 * The data provider for reachability information. Underlying data is of type ReachabilityData. This class should be
 * a singleton. The data is updated every time forceRefresh() is called. This does provider observer semantics.
 */
public class ReachabilityDataProvider extends ProviderBase {

    /**
     * The constructor of the class.
     *
     * @param tag        The actor string tag
     * @param queue      The actor queue on which the actor is running.
     * @param properties The properties to be checked by this object.
     * @param context    The application context of this module.
     */
    public ReachabilityDataProvider(String tag, QueueBase queue, Properties properties, Context context) {
        super(tag, queue, properties, context);
    }

    @Override
    protected void updateData() {
        super.updateData();
        // A fresh snapshot replaces mData on every refresh rather than updating it in place.
        mData = new ReachabilityData(Utils.getCarrier(mContext), Utils.getCountryCode(),
                Utils.getMCCMNC(mContext), Utils.getNetworkType(mContext), Utils.getConnectionType(mContext),
                Utils.isNetworkReachable(mContext), Utils.isWifiReachable(mContext));
        // Observers are notified asynchronously, after this refresh returns.
        notifyObservers();
    }

    /**
     * Force refresh syncly.
     */
    protected void forceRefreshSync() {
        // TransferManager calls this and then getData, so the snapshot read there reflects this
        // refresh.
        runSync(new Runnable() {
            @Override
            public void run() {
                updateData();
            }
        });
    }
}
