/*
 * Decides whether a consent page URI (the trap) should be shown for an account and keeps the
 * related state in PrivacyCache: the trap URI with its expiry, the guc cookie with its recheck
 * time, the jurisdiction flag and the consent record. Public calls read the cache first. When data
 * is missing or stale, they hand a consent-check or consent-record POST to PrivacyThreadPoolUtil
 * through executeRestAPI. The JSON reply is parsed into Response or ConsentRecordResponse, and for
 * consent checks a ConsentCheckCallback subclass decides which parts to cache and whom to tell.
 * Callers reach one shared instance through with(), and listeners in consentListenerMap are told
 * when a fetched consent record changes the cache.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyTrapsManager implements IPrivacyTrapsManager {
  @VisibleForTesting
  static final String CONSENT_CHECK_PATH = "/v1/consentCheck";

  @VisibleForTesting
  static final String CONSENT_RECORD_PATH = "/v1/consentRecord";

  @VisibleForTesting
  static final String AUTHORITY_GUCE_SERVICE = "guce.quatador.com";

  @VisibleForTesting
  static final String HEADER_REQUEST_ID = "y-rid";

  @VisibleForTesting
  static final String SCHEME_HTTPS = "https";

  @VisibleForTesting
  static final String DONE_URL_GUC_QUERY_PARAM = "guc";

  @VisibleForTesting
  static final String DONE_URL_RECHECK_QUERY_PARAM = "recheckTime";

  /**
   * Lazily created shared instance; createInstance rechecks null under the class lock, so
   * concurrent first calls through getInstance build only one object.
   */
  private static PrivacyTrapsManager sInstance;

  /**
   * Holds the application context, so the long-lived shared instance keeps no reference to the
   * Activity or Service that was passed in.
   */
  private final Context context;
  /**
   * Maps each listener to a weak reference to the Handler it wants to be called on; every access
   * goes through a synchronized method of this instance.
   */
  private Map<IConsentListener, WeakReference<Handler>> consentListenerMap;

  PrivacyTrapsManager(Context context) {
    this.context = context.getApplicationContext();
    consentListenerMap = new HashMap<>();
  }

  synchronized static PrivacyTrapsManager createInstance(@NonNull Context context) {
    if (sInstance == null) {
      sInstance = new PrivacyTrapsManager(context);
    }
    return sInstance;
  }

  static PrivacyTrapsManager getInstance(@NonNull Context context) {
    if (sInstance == null) {
      sInstance = createInstance(context);
    }
    return sInstance;
  }

  /**
   * Public entry point; returns the shared instance typed as the interface.
   */
  public static IPrivacyTrapsManager with(@NonNull Context context) {
    return getInstance(context);
  }

  @Nullable
  @Override
  public Uri getCachedTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException {
    PrivacyCache.putCurrentUser(context, account);

    // checks expiry of the consent record and fetches it if needed
    fetchConsentRecordIfNeeded(account);

    String trap = PrivacyCache.getTrapUri(context, account);

    if (TextUtils.isEmpty(trap)) {
      PrivacyLog.with().logEvent(context, PrivacyLog.NO_CACHED_TRAP);
      return null;
    }

    // The expiry is an absolute epoch-millisecond time, and equality already counts as expired:
    // expiry 1000 at now 1000 returns null.
    if (PrivacyCache.getTrapUriExpiryTime(context, account) <= System.currentTimeMillis()) {
      PrivacyLog.with().logEvent(context, PrivacyLog.CACHED_TRAP_EXPIRED);
      return null;
    }

    Uri uri = Uri.parse(trap);
    PrivacyLog.with()
        .trapUri(uri)
        .logEvent(context, PrivacyLog.CACHED_TRAP_EXISTS);

    return uri;
  }

  @Override
  public void fetchTrap(@Nullable IPrivacyAccount account, @Nullable Map<String, String> queryParams, @NonNull TrapsCallback trapsCallback)
      throws IllegalArgumentException {
    // A non-empty guc cookie whose expiry is after now means no trap is due, so success(null) is
    // called at once on the caller's thread. Otherwise the callback fires later, from the Runnable
    // that makeConsentCheckApiRequest posts.
    if (!TextUtils.isEmpty(PrivacyCache.getGucCookie(context, account))
        && PrivacyCache.getGucCookieExpiryTime(context, account) > System.currentTimeMillis()) {
      // a valid guc cookie is cached, so there is no trap to show
      trapsCallback.success(null);
      return;
    }

    PrivacyLog.with().guid(PrivacyCache.getGuid(account)).logEvent(context, PrivacyLog.FETCH_TRAP);
    // UpdateGucAndTrap caches guc, jurisdiction and trap, then passes on the trap only if it has
    // not expired.
    makeConsentCheckApiRequest(account, queryParams,
        ConsentCheckCallback.updateGucAndTrap(this, account, trapsCallback));
  }

  @Override
  public void clearTrap(@NonNull Uri uri) throws IllegalArgumentException {
    PrivacyCache.clearTrap(context, uri);
  }

  @Override
  public void onDismissTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException {
    // clear last trap
    Uri uri = getCachedTrap(account);
    PrivacyCache.clearTrap(context, uri);
    PrivacyLog.with().guid(PrivacyCache.getGuid(account)).logEvent(context, PrivacyLog.DISMISS_TRAP);

    makeConsentCheckApiRequest(account, null,
        ConsentCheckCallback.updateGucOnly(this, account));
  }

  @Override
  public void onDismissTrap(@Nullable IPrivacyAccount account, @NonNull Map<String, String> doneUrlParams) {
    String guc = doneUrlParams.get(DONE_URL_GUC_QUERY_PARAM);
    String recheckTime = doneUrlParams.get(DONE_URL_RECHECK_QUERY_PARAM);

    // The guc is stored only when both keys are present. recheckTime is in seconds and is scaled
    // to milliseconds, so "5" becomes 5000. That is long past, so it is raised to now, and because
    // fetchTrap needs an expiry strictly after now, the cookie counts as stale on the next call.
    if (!TextUtils.isEmpty(guc) && !TextUtils.isEmpty(recheckTime)) {
      PrivacyCache.saveGucCookie(context, account, guc);
      long expiryMillis = Long.parseLong(recheckTime) * 1000;
      long now = System.currentTimeMillis();
      if (expiryMillis < now) {
        expiryMillis = now;
      }
      PrivacyCache.saveGucCookieExpiryTime(context, account, expiryMillis);
      PrivacyLog.with().guid(PrivacyCache.getGuid(account)).gucCookie(doneUrlParams.get("guc"))
          .logEvent(context, PrivacyLog.DISMISS_TRAP_SAVE_GUC);
    }

    // clear the trap when a user completes the GUCE flow
    Uri trap = getCachedTrap(account);
    PrivacyCache.clearTrap(context, trap);
  }

  @Override
  public boolean isGDPR(@Nullable IPrivacyAccount account, @Nullable final GDPRStatusCallback callback) {
    if (!PrivacyCache.isGdprJurisdictionCached(context, account)) {
      makeConsentCheckApiRequest(account, null,
          ConsentCheckCallback.updateGDPRStatus(this, account, callback));
    }

    return PrivacyCache.isGdprJurisdiction(context, account);
  }

  @Override
  public boolean isGDPR() {
    // Reads the flag that is stored without an account and never starts a request.
    return PrivacyCache.isGdprJurisdiction(context);
  }

  @VisibleForTesting
  void cacheTrapUriInfo(IPrivacyAccount account, Response response) {
    PrivacyCache.saveTrapUri(context, account, String.valueOf(response.openUri));
    PrivacyCache.saveTrapUriExpiryTime(context, account, response.openUriExpiryTime);
  }

  @VisibleForTesting
  void cacheGucInfo(IPrivacyAccount account, Response response) {
    PrivacyCache.saveGucCookie(context, account, response.gucCookie);
    PrivacyCache.saveGucCookieExpiryTime(context, account, response.recheckTime);
  }

  /**
   * When the reply carries neither jurisdiction key nothing is written, so any earlier cached
   * value is kept.
   */
  @VisibleForTesting
  void cacheJurisdictionInfo(IPrivacyAccount account, Response response) {
    // The boolean flag wins over the jurisdiction string. Any string other than
    // "eu" (in any letter case) caches false.
    if (response.hasGdprJurisdiction) {
      PrivacyCache.putGdprJurisdictionInfo(context, account, response.gdprJurisdiction);
    } else if (response.hasJurisdiction){
      PrivacyCache.putGdprJurisdictionInfo(context, account, response.jurisdiction.equalsIgnoreCase(PrivacyCache.EU_JURISDICTION));
    }
  }

  @VisibleForTesting
  JSONObject executeRestAPI(@NonNull String endPoint, @Nullable IPrivacyAccount account, @Nullable Map<String, String> queryParams) throws JSONException, IOException, NetworkManager.NetworkException {
    Map<String, String> identifiers = new HashMap<>();
    identifiers.putAll(Identifiers.getDeviceIdentifiers(context));
    identifiers.putAll(PrivacyManager.getClientIdentifiers());


    // A null map is replaced by a new one. A map passed in receives the debug identifiers itself,
    // so they are still in it after the call.
    if (queryParams == null) {
      queryParams = new HashMap<>();
    }

    queryParams.putAll(Identifiers.getDebugIdentifiers(context));

    // Sends the cached guc cookie for this account, if any, so the service can see consent already
    // given.
    Request request = Request.from(identifiers, queryParams, Identifiers.getNamespace(context), PrivacyCache.getGucCookie(context, account));

    Map<String, String> headers = new HashMap<>();
    // Each request gets a fresh random request-id header.
    headers.put(HEADER_REQUEST_ID, PrivacySession.RandomGenerator.generate());

    // Account headers are added last, so one with the same key as the request-id header replaces
    // it.
    if (account != null && account.getAuthorizationHeaders() != null) {
      headers.putAll(account.getAuthorizationHeaders());
    }

    return NetworkManager.executeJsonPostLegacy(endPoint, headers, request.jsonPayload);
  }

  @VisibleForTesting
  @WorkerThread
  void makeConsentCheckApiRequest(@Nullable final IPrivacyAccount account, @Nullable final Map<String, String> params,
      @NonNull final ConsentCheckCallback callback) {

    PrivacyThreadPoolUtil.execute(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject jsonObject = executeRestAPI(getGuceSerivceUrl(CONSENT_CHECK_PATH), account, params);
          callback.success(context, Response.from(jsonObject));
        } catch (JSONException | IOException | NetworkManager.NetworkException e) {
          callback.failure(context, e);
        }
      }
    });
  }

  @VisibleForTesting
  String getGuceSerivceUrl(String path) {
    Uri.Builder builder = new Uri.Builder()
        .scheme(SCHEME_HTTPS)
        .authority(AUTHORITY_GUCE_SERVICE)
        .path(path);

    Map<String, String> debugParams  = Identifiers.getDebugIdentifiers(context);
    for (Map.Entry<String, String> entry : debugParams.entrySet()) {
      builder.appendQueryParameter(entry.getKey(), entry.getValue());
    }

    return builder.build().toString();
  }

  /* package */ synchronized void notifyConsentQueue() {
    // Runs under the same lock as register and unregister, so the map cannot change during the
    // loop. A listener whose Handler is still alive is posted to that Handler's thread; otherwise
    // it is called directly on the thread that fetched the record.
    for (final Map.Entry<IConsentListener, WeakReference<Handler>> entry : consentListenerMap.entrySet()){
      if (entry.getValue() != null && entry.getValue().get() != null) {
        entry.getValue().get().post(new Runnable() {
          @Override
          public void run() {
            entry.getKey().onConsentChanged();
          }
        });
      } else {
        entry.getKey().onConsentChanged();
      }
    }
  }

  @Override
  @NonNull
  public Map<String, String> getConsentRecord() {
    Map<String, String> map =  PrivacyCache.getConsentRecordMap(context);
    if (map == null || map.isEmpty()) {
      PrivacyLog.with().guid(PrivacyCache.getCurrentUser(context)).logEvent(context, PrivacyLog.CACHED_CONSENT_RECORD_NOT_EXISTS);
      return Collections.emptyMap();
    } else {
      PrivacyLog.with().guid(PrivacyCache.getCurrentUser(context)).logEvent(context, PrivacyLog.CACHED_CONSENT_RECORD_EXISTS);
      return map;
    }
  }

  @Override
  public synchronized void registerConsentListener(IConsentListener listener, WeakReference<Handler> handler) {
    consentListenerMap.put(listener, handler);
  }

  @Override
  public synchronized void unregisterConsentListener(IConsentListener listener) {
    // Unregistering a listener that was never registered leaves the map unchanged.
    if (consentListenerMap.containsKey(listener)) {
      consentListenerMap.remove(listener);
    }
  }

  @VisibleForTesting
  @WorkerThread
  void fetchConsentRecordIfNeeded(@Nullable final IPrivacyAccount account) {
    PrivacyThreadPoolUtil.execute(new Runnable() {
      @Override
      public void run() {
        boolean refresh = PrivacyCache.refreshConsentRecord(context, account);
        if (!refresh) {
          return;
        }

        try {
          JSONObject jsonObject = executeRestAPI(getGuceSerivceUrl(CONSENT_RECORD_PATH), account, null);
          ConsentRecordResponse response = ConsentRecordResponse.from(jsonObject);
          // Metadata is stored before the record. Listeners are notified only when
          // updateConsentRecord returns true.
          PrivacyCache.updateConsentRecordMetadata(context, response.consentRecordMetadata);
          boolean isConsentRecordUpdated = PrivacyCache.updateConsentRecord(context, response.consentRecordData);
          if (isConsentRecordUpdated) {
            notifyConsentQueue();
          }
          PrivacyLog.with().logEvent(context, PrivacyLog.FETCH_CONSENT_RECORD_SUCCESS);
        } catch (JSONException | IOException | NetworkManager.NetworkException e) {
          // Failures are only logged; no caller is told about them.
          PrivacyLog.with()
                  .errorMessage(e.getMessage())
                  .logEvent(context, PrivacyLog.FETCH_CONSENT_RECORD_FAILURE);
        }
      }
    });
  }

  /**
   * Wraps the JSON body sent by executeRestAPI.
   */
  static class Request implements Stub.Request {
    public final JSONObject jsonPayload;

    Request(JSONObject jsonObject) {
      jsonPayload = jsonObject;
    }

    /**
     * Starts from additionalParameters as top-level keys, then adds the identifier array, locale
     * and namespace, which overwrite any same-named parameter. The guc is added only when
     * non-empty. Example: identifiers {a: 1} give deviceIdentifiers [{type: a, id: 1}].
     */
    static Request from(Map<String, String> identifiers, Map<String, String> additionalParameters, String namespace, String guc) throws JSONException {
      JSONObject jsonObject = new JSONObject(additionalParameters);

      JSONArray deviceIdentifiers = new JSONArray();
      for (Map.Entry<String, String> e : identifiers.entrySet()) {
        JSONObject deviceIdentifier = new JSONObject();
        deviceIdentifier.put(TYPE, e.getKey());
        deviceIdentifier.put(ID, e.getValue());
        deviceIdentifiers.put(deviceIdentifier);
      }

      jsonObject.put(Request.DEVICE_IDENTIFIERS, deviceIdentifiers);
      jsonObject.put(Request.DEVICE_LOCALE, Identifiers.getLocale());
      jsonObject.put(Request.NAMESPACE, namespace);

      if (!TextUtils.isEmpty(guc)) {
        jsonObject.put(GUC, guc);
      }

      return new Request(jsonObject);
    }
  }

  /**
   * Parsed consent-check reply; all times are absolute epoch milliseconds.
   */
  public static class Response implements Stub.Response {
    public final Uri openUri;
    public final String gucCookie;
    public final long recheckTime;
    public final long openUriExpiryTime;
    public final boolean hasJurisdiction;
    public final String jurisdiction;
    public final boolean hasGdprJurisdiction;
    public final boolean gdprJurisdiction;

    Response(Builder builder) {
      openUri = builder.openUri;
      gucCookie = builder.gucCookie;
      recheckTime = builder.recheckTime;
      openUriExpiryTime = builder.openUriExpiryTime;
      hasJurisdiction = builder.hasJurisdiction;
      jurisdiction = builder.jurisdiction;
      hasGdprJurisdiction = builder.hasGdprJurisdiction;
      gdprJurisdiction = builder.gdprJurisdiction;
    }

    static Response from(JSONObject jsonObject) throws JSONException {
      // response parameters
      String openUri = jsonObject.optString(PARAMETER_OPEN_URI);
      String guc = jsonObject.optString(PARAMETER_GUC);
      // Reply times are in seconds and are multiplied by 1000, so 60 becomes 60000. A missing key
      // gives optLong's 0, which every expiry check treats as already passed.
      long recheckTime = jsonObject.optLong(PARAMETER_RECHECK_TIME) * 1000;
      long openUriExpiryTime = jsonObject.optLong(PARAMETER_OPEN_URI_EXPIRY_TIME) * 1000;
      // Presence is recorded separately from value, so an absent key can be told apart from false
      // or an empty string, and cacheJurisdictionInfo can skip it.
      boolean hasJurisdiction = jsonObject.has(PARAMETER_JURISDICTION);
      String jurisdiction = jsonObject.optString(PARAMETER_JURISDICTION);
      boolean hasGdprJurisdiction = jsonObject.has(PARAMETER_IS_GDPR_JURISDICTION);
      boolean gdprJurisdiction = jsonObject.optBoolean(PARAMETER_IS_GDPR_JURISDICTION, false);

      Builder builder = Builder.get()
          .openUri(Uri.parse(openUri))
          .gucCookie(guc)
          .recheckTime(recheckTime)
          .openUriExpiryTime(openUriExpiryTime)
          .hasJurisdiction(hasJurisdiction)
          .jurisdiction(jurisdiction)
          .hasGdprJurisdiction(hasGdprJurisdiction)
          .gdprJurisdiction(gdprJurisdiction);
      return new Response(builder);
    }

    /**
     * Fluent setters, each returning the builder; Response copies every field.
     */
    static class Builder {
      private Uri openUri;
      private String gucCookie;
      private long recheckTime;
      private long openUriExpiryTime;
      private boolean hasJurisdiction;
      private String jurisdiction;
      private boolean hasGdprJurisdiction;
      private boolean gdprJurisdiction;

      static Builder get() {
        return new Builder();
      }

      Builder openUri(Uri uri) {
        this.openUri = uri;
        return this;
      }

      Builder gucCookie(String gucCookie) {
        this.gucCookie = gucCookie;
        return this;
      }

      Builder recheckTime(long recheckTime) {
        this.recheckTime = recheckTime;
        return this;
      }

      Builder openUriExpiryTime(long openUriExpiryTime) {
        this.openUriExpiryTime = openUriExpiryTime;
        return this;
      }

      Builder jurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
        return this;
      }

      Builder hasJurisdiction(boolean hasJurisdiction) {
        this.hasJurisdiction = hasJurisdiction;
        return this;
      }

      Builder hasGdprJurisdiction(boolean hasGdprJurisdiction) {
        this.hasGdprJurisdiction = hasGdprJurisdiction;
        return this;
      }

      Builder gdprJurisdiction(boolean gdprJurisdiction) {
        this.gdprJurisdiction = gdprJurisdiction;
        return this;
      }
    }
  }

  static class ConsentRecordResponse {
    final ConsentRecordData consentRecordData;
    final ConsentRecordMetadata consentRecordMetadata;

    /**
     * Requires both "data" and "meta" objects. If either is missing, getJSONObject throws
     * JSONException, which fetchConsentRecordIfNeeded logs as a failure.
     */
    private ConsentRecordResponse(JSONObject jsonObject) throws JSONException {
      consentRecordData = ConsentRecordData.from(jsonObject.getJSONObject("data"));
      consentRecordMetadata = ConsentRecordMetadata.from(jsonObject.getJSONObject("meta"));
    }

    static ConsentRecordResponse from(JSONObject jsonObject) throws JSONException {
        return new ConsentRecordResponse(jsonObject);
    }
  }

  static class ConsentRecordMetadata {
    final long recheckTime;
    final long expiryTime;

    static final String KEY_CACHE_CONTROL = "cacheControl";
    static final String KEY_RECHECK_TIME = "recheckTime";
    static final String KEY_EXPIRY_TIME = "expiryTime";

    private ConsentRecordMetadata(JSONObject jsonObject) throws JSONException {
      // Needs a cacheControl object, and times are read in seconds. A missing recheckTime defaults
      // to now. expiryTime defaults to, and is capped at, the PrivacyCache maximum; for example,
      // 500 with a maximum of 300 stores 300000 ms.
      long currTime = System.currentTimeMillis() / 1000;
      JSONObject cacheControl = jsonObject.getJSONObject(KEY_CACHE_CONTROL);
      recheckTime = cacheControl.optLong(KEY_RECHECK_TIME, currTime) * 1000;
      long maxExpiryTime = PrivacyCache.getConsentRecordMaxExpiryTimeInSecs();
      long expiryTime = cacheControl.optLong(KEY_EXPIRY_TIME, maxExpiryTime);
      expiryTime = expiryTime > maxExpiryTime ? maxExpiryTime : expiryTime;
      this.expiryTime = expiryTime * 1000;
    }

    static ConsentRecordMetadata from(JSONObject jsonObject) throws JSONException {
      return new ConsentRecordMetadata(jsonObject);
    }
  }

  static class ConsentRecordData {
    final JSONObject consentRecordJson;

    /**
     * Requires a nested "consentRecord" object; otherwise a JSONException is thrown.
     */
    private ConsentRecordData(JSONObject jsonObject) throws JSONException {
      consentRecordJson = jsonObject.getJSONObject("consentRecord");
    }

    static ConsentRecordData from(JSONObject jsonObject) throws JSONException {
      return new ConsentRecordData(jsonObject);
    }
  }

  /**
   * Decides what a consent-check reply updates. UpdateGDPRStatus caches trap, guc and
   * jurisdiction; UpdateGucOnly caches guc and jurisdiction; UpdateGucAndTrap adds the trap and
   * reports it to a TrapsCallback.
   */
  abstract static class ConsentCheckCallback {
    final PrivacyTrapsManager manager;
    final IPrivacyAccount account;

    public ConsentCheckCallback(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
      this.manager = manager;
      this.account = account;
    }

    abstract void success(Context context, Response response);

    abstract void failure(Context context, Exception e);

    static ConsentCheckCallback updateGucOnly(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
      return new UpdateGucOnly(manager, account);
    }

    static ConsentCheckCallback updateGucAndTrap(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @NonNull TrapsCallback callback) {
      return new UpdateGucAndTrap(manager, account, callback);
    }

    static ConsentCheckCallback updateGDPRStatus(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback) {
      return new UpdateGDPRStatus(manager, account, callback);
    }

    static class UpdateGDPRStatus extends ConsentCheckCallback {
      @Nullable final GDPRStatusCallback callback;
      public UpdateGDPRStatus(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback) {
        super(manager, account);
        this.callback = callback;
      }

      @Override
      public void success(Context context, Response response) {
        manager.cacheTrapUriInfo(account, response);

        manager.cacheGucInfo(account, response);

        if (response.hasGdprJurisdiction || response.hasJurisdiction) {
          manager.cacheJurisdictionInfo(account, response);
        }

        if (callback != null) {
          callback.success(PrivacyCache.isGdprJurisdiction(context, account));
        }
      }

      @Override
      public void failure(Context context, Exception e) {
        if (callback != null) {
          callback.failure(e);
        }
      }
    }

    static class UpdateGucOnly extends ConsentCheckCallback {
      UpdateGucOnly(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
        super(manager, account);
      }

      @Override
      public void success(Context context, Response response) {
        manager.cacheGucInfo(account, response);

        if (response.hasGdprJurisdiction || response.hasJurisdiction) {
          manager.cacheJurisdictionInfo(account, response);
        }

        PrivacyLog.with().guid(PrivacyCache.getGuid(account)).trapUri(response.openUri).gucCookie(response.gucCookie)
            .logEvent(context, PrivacyLog.FETCH_TRAPS_SUCCESS);
      }

      @Override
      void failure(Context context, Exception e) {
        PrivacyLog.with().guid(PrivacyCache.getGuid(account)).errorMessage(e.getMessage()).logEvent(context, PrivacyLog.FETCH_TRAPS_FAILURE);
      }
    }

    static class UpdateGucAndTrap extends UpdateGucOnly {
      @NonNull final TrapsCallback callback;
      public UpdateGucAndTrap(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @NonNull TrapsCallback callback) {
        super(manager, account);
        this.callback = callback;
      }

      @Override
      public void success(Context context, Response response) {
        super.success(context, response);
        manager.cacheTrapUriInfo(account, response);

        Uri uri = null;
        if (response.openUriExpiryTime >= System.currentTimeMillis()) {
          uri = response.openUri;
        }

        callback.success(uri);
      }

      @Override
      public void failure(Context context, Exception e) {
        super.failure(context, e);
        callback.failure(e);
      }
    }
  }
}
