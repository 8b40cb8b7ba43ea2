/*
 * Collects identifier providers and turns a dashboard request into a device session call.
 * registerClient and prepareDashboard both go through a lazily created singleton and hand their
 * work to PrivacyThreadPoolUtil.execute. A request's task builds a form from the verifier, every
 * registered client's identifiers, device and debug identifiers and the app source. It posts that
 * form as JSON and reports the parsed response or the failure through the request's callback,
 * logging each outcome.
 */
package com.quatador.mobile.privacy;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {

    /**
     * CopyOnWriteArraySet ignores duplicate clients by equals and lets getClientIdentifiers
     * iterate while adds run on other threads.
     */
    private final Set<PrivacyClient> privacyClients;
    @VisibleForTesting
    static final String DEVICE_SESSION_ENDPOINT = "https://api.login.yahoo.com/oauth2/device_session";


    private static PrivacyManager sInstance;

    private PrivacyManager() {
        privacyClients = new CopyOnWriteArraySet<>();
    }

    private static final String TAG = "PrivacyManager";

    // Keys for custom privacy entries
    public static final String OATH_PRIVACY_DASHBOARD_ENABLE = "oath_privacy_dashboard_enable";
    public static final String OATH_PRIVACY_SHOW_UPDATED_LABEL_FOR_TOS_AND_PRIVACY = "oath_privacy_show_updated_label";

    /**
     * Synchronized so that concurrent first calls share one instance. After shutdown clears it,
     * the next call starts with no clients.
     */
    private static synchronized PrivacyManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrivacyManager();
        }
        return sInstance;
    }

    /**
     * Method to register client.
     *
     * @param privacyClient client which implements PrivacyClient interface
     */
    public static void registerClient(@NonNull PrivacyClient privacyClient) {
        // Explicit check, because the NonNull annotation is not enforced at runtime.
        if (privacyClient == null) {
            throw new NullPointerException("Privacy clients cannot be null");
        }
        PrivacyManager.getInstance().addPrivacyClient(privacyClient);
    }

    @VisibleForTesting
    static void shutdown() throws InterruptedException {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Method to deliver a fresh Privacy Dashboard url through a callback, built from the
     * device session response of the server.
     *
     * Privacy Clients should be registered with this Manager class via {@link PrivacyManager#registerClient}
     * before the request is sent.
     *
     * @param request The {@link PrivacySession.Request} object, carrying the callback.
     */
    public static void prepareDashboard(@NonNull final PrivacySession.Request request) {
        PrivacyManager.getInstance().processRequest(request);
    }

    static Map<String, String> getClientIdentifiers() {
        Map<String, String> identifiers = new HashMap<>();
        // Clients are read in insertion order, so when two return the same key, the value from the
        // later-registered client is kept.
        for (PrivacyClient client : getInstance().privacyClients) {
            identifiers.putAll(client.getIdentifiers());
        }
        return identifiers;
    }

    @WorkerThread
    void addPrivacyClient(@NonNull final PrivacyClient privacyClient) {
        PrivacyThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                getInstance().privacyClients.add(privacyClient);
            }
        });
    }

    @WorkerThread
    void processRequest(@NonNull final PrivacySession.Request request) {
        PrivacyThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Logged before the form is built, so a request that later fails still records
                    // this event.
                    PrivacyLog.with().logEvent(request.context, PrivacyLog.PREPARE_DASHBOARD);
                    // JSONObject copies the identifier map into the request body.
                    JSONObject postForm = new JSONObject(getAllIdentifiers(request));
                    JSONObject response = NetworkManager.executeJsonPostLegacy(DEVICE_SESSION_ENDPOINT, null, postForm);
                    // Response.from builds the result from the raw JSON together with the
                    // originating request. Its uri is what DASHBOARD_SUCCESS logs.
                    final PrivacySession.Response finalResponse = PrivacySession.Response.from(response, request);
                    PrivacyLog.with().dashboardUri(finalResponse.uri).logEvent(request.context, PrivacyLog.DASHBOARD_SUCCESS);
                    request.callback.success(finalResponse);
                } catch (JSONException | IOException | NetworkManager.NetworkException ex) {
                    // Only JSONException, IOException and NetworkException reach callback.failure,
                    // and the failure event logs just the exception message.
                    PrivacyLog.with().errorMessage(ex.getMessage()).logEvent(request.context, PrivacyLog.DASHBOARD_FAILURE);
                    request.callback.failure(ex);
                }
            }
        });
    }

    @VisibleForTesting
    Map<String, String> getAllIdentifiers(@NonNull PrivacySession.Request request) {
        Map<String, String> postFormMap = new HashMap<>();

        // Order matters: each later put or putAll replaces earlier values with the same key. For
        // example, if a client returns appsrc "x" and request.applicationSource is "y", the posted
        // form carries "y". Debug identifiers likewise override device and client ones.
        postFormMap.put("device_verifier", request.verifier);
        postFormMap.putAll(getClientIdentifiers());
        postFormMap.putAll(Identifiers.getDeviceIdentifiers(request.context));
        postFormMap.putAll(Identifiers.getDebugIdentifiers(request.context));
        postFormMap.put("appsrc", request.applicationSource);

        return postFormMap;
    }
}
