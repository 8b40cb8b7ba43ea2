/*
 * Turns the JSON VRM response into groups of unstarted tasks. The top-level aeg array holds the
 * groups, each group is an array of source objects, and each object becomes a VrmSource wrapped in
 * a new Task. Groups and the sources within each group keep the order of the JSON arrays. A JSON
 * error aborts the whole parse and goes to the listener's error path, so no partial result is
 * delivered.
 */
package com.garrobex.mobile.sdk.player.advertisement.vrm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.garrobex.mobile.sdk.player.advertisement.utils.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VrmParser {

    public interface Listener {
        void success(@NonNull List<List<Task<VrmAd, VrmSource>>> tasks, @Nullable String txid, @Nullable String slot);

        void error(@NonNull Exception e);
    }

    public static void parse(@NonNull byte[] bytes, @NonNull Listener listener) {
        try {
            ParsedData data = parse(bytes);
            // The listener runs synchronously on the caller's thread.
            listener.success(data.tasks, data.txid, data.slot);
        } catch (JSONException e) {
            listener.error(e);
        }
    }

    @NonNull
    @WorkerThread
    static ParsedData parse(@NonNull byte[] bytes) throws JSONException {
        List<List<Task<VrmAd, VrmSource>>> taskLists = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(new String(bytes));

        // getString throws when txid or slot is absent, so a successful parse always has both.
        String txid = jsonObject.getString("txid");
        String slot = jsonObject.getString("slot");

        JSONArray aeg = jsonObject.getJSONArray("aeg");

        for (int i = 0, l = aeg.length(); i < l; i++) {
            List<Task<VrmAd, VrmSource>> tasks = new ArrayList<>();
            JSONArray sources = aeg.getJSONArray(i);

            for (int k = 0, sl = sources.length(); k < sl; k++) {
                JSONObject source = sources.getJSONObject(k);

                VrmSource vrmSource = new VrmSource();
                vrmSource.setUrl(source.has("url") ? source.optString("url") : null);
                vrmSource.setXml(source.has("vastXml") ? source.getString("vastXml") : null);
                vrmSource.setAdEngineType(source.has("adEngineType") ? source.getString("adEngineType") : null);
                vrmSource.setRuleId(source.has("rid") ? source.getString("rid") : null);
                vrmSource.setRuleCompanyId(source.has("rcid") ? source.getString("rcid") : null);
                // Each key other than vendor is optional and becomes null when absent. vendor is
                // required, and if it is missing the whole response fails.
                vrmSource.setVendor(source.getString("vendor"));
                vrmSource.setName(source.has("name") ? source.getString("name") : null);

                // Each task starts WORKING with no ad; launch() resolves it later.
                tasks.add(new Task<>(vrmSource));
            }

            taskLists.add(tasks);
        }

        return new ParsedData(taskLists, txid, slot);
    }

    static class ParsedData {
        @NonNull
        final List<List<Task<VrmAd, VrmSource>>> tasks;

        @Nullable
        final String txid;

        @Nullable
        final String slot;

        public ParsedData(@NonNull List<List<Task<VrmAd, VrmSource>>> tasks, @Nullable String txid, @Nullable String slot) {
            this.tasks = tasks;
            this.txid = txid;
            this.slot = slot;
        }
    }
}
