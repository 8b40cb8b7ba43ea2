package com.yahoo.mobile.client.android.snoopy.partner;

import android.content.Context;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

/**
 * Stand-in for the partner (preinstall) SDK's PartnerManager (not served by a registry): an app
 * installed from the store has no partner, campaign or referrer, so each of these is null.
 */
public final class PartnerManager {
    private PartnerManager() {
    }

    public static PartnerManager getInstance(Context context, YSNSnoopy.YSNLogLevel logLevel) {
        return new PartnerManager();
    }

    public boolean isCurrentApplicationInstalledByPartner() {
        return false;
    }

    public boolean isCurrentApplicationPreInstalled() {
        return false;
    }

    public String getPartnerId() {
        return null;
    }

    public String getCampaignId() {
        return null;
    }

    public String getInstallReferrer() {
        return null;
    }
}
