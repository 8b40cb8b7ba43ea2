/*
 * Holds one source entry from the VRM response: the url to fetch VAST from or the inline VAST xml,
 * plus descriptive fields copied from the JSON. The setters are package-private, so code in this
 * package, such as VrmParser, fills it in and other code only reads it.
 */
package com.garrobex.mobile.sdk.player.advertisement.vrm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VrmSource {
    @Nullable
    private String url;

    /**
     * When non-empty, launch parses this instead of fetching url.
     */
    @Nullable
    private String xml;

    @Nullable
    private String adEngineType;

    @Nullable
    private String ruleId;

    @Nullable
    private String ruleCompanyId;

    /**
     * Starts as an empty string, so a VrmSource created directly, as VrmAd does by default, still
     * returns a non-null vendor.
     */
    @NonNull
    private String vendor = "";

    @Nullable
    private String name;

    @Nullable
    public String getUrl() {
        return url;
    }

    void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public String getXml() {
        return xml;
    }

    void setXml(@Nullable String xml) {
        this.xml = xml;
    }

    @Nullable
    public String getAdEngineType() {
        return adEngineType;
    }

    void setAdEngineType(@Nullable String adEngineType) {
        this.adEngineType = adEngineType;
    }

    @Nullable
    public String getRuleId() {
        return ruleId;
    }

    void setRuleId(@Nullable String ruleId) {
        this.ruleId = ruleId;
    }

    @Nullable
    public String getRuleCompanyId() {
        return ruleCompanyId;
    }

    void setRuleCompanyId(@Nullable String ruleCompanyId) {
        this.ruleCompanyId = ruleCompanyId;
    }

    @NonNull
    public String getVendor() {
        return vendor;
    }

    void setVendor(@NonNull String vendor) {
        this.vendor = vendor;
    }

    @Nullable
    public String getName() {
        return name;
    }

    void setName(@Nullable String name) {
        this.name = name;
    }
}
