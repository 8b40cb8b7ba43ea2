/*
 * Uploads queued event files to a YQL analytics endpoint over HTTPS and reports each outcome to
 * the registered observers. A notification from TransferManager supplies a file name. The transfer
 * is queued through runAsync and runAfter, and is delayed five seconds when the previous upload
 * failed. The file's JSON is then read through VNodeDataProvider and POSTed with cookie and
 * identification headers. The response code and body are broadcast as FileUploadStatusData.
 * mYQLURL and mUserAgent stay null until forceRefresh has run init. mNetworkOK and mCookies are
 * shared state read and written by the queued tasks.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.os.Build;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.newyi13n.R;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.util.Constants;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class Uploader extends ProviderBase implements Observer.OnDataChangeObserver {
	static final public String TAG = "Uploader";
	/**
	 * Delay applied to the next transfer after an upload that ended with a non-success code or an
	 * exception.
	 */
	private static final long BACKOFF_5S = 5 * 1000;
	private BCookieProvider mBCookieProvider;
	private String mYQLURL;
	private String mUserAgent;
	/**
	 * Extra cookies, keyed by name, added after the B and AO cookies on every request; they change
	 * only through setCookieValue's queued task.
	 */
	private Map<String, String> mCookies;
	private VNodeDataProvider mVnodeDataProvider;
	/**
	 * Guards init so the TLS factory, URL and user agent are built once.
	 */
	private boolean mInitialized = false;
	/**
	 * Starts true so the first transfer is sent without delay; each upload attempt overwrites it.
	 */
	private boolean mNetworkOK = true;

	public Uploader(QueueBase queue, Properties properties, Context context,
			VNodeDataProvider vNodeDataProvider,
			BCookieProvider bCookieProvider) {
		// running on separate thread and do IO operations
		super(TAG, queue, properties, context);
		mVnodeDataProvider = vNodeDataProvider;
		mBCookieProvider = bCookieProvider;
		this.mCookies = new HashMap<String, String>();
	}

	@Override
	protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
		// init runs on the provider's queue, and the callback always receives 0 even if TLS setup
		// only logged an error.
		runAsync(new Runnable() {
			@Override
			public void run() {
				init();
				if (callback != null) {
					callback.onCompleted(0);
				}
			}
		});
	}

	@Override
	public void onReceived(ProviderBase sender, final DataCapsuleBase data) {
		if (sender instanceof TransferManager) {
			Logger.d(TAG, "New mission comes for uploader");
			// The data is cast without a type check, so TransferManager must send
			// FileToBeUploadedData.
			final FileToBeUploadedData pendingFile = (FileToBeUploadedData) data;
			Logger.d(TAG, "Begin transferrring file" + pendingFile.mFileName);
			runAsync(new Runnable() {
				@Override
				public void run() {
					// if current network to YQL has an error, let's have some
					// back off to retry
					if (mNetworkOK) {
						// mNetworkOK is read when this task runs, not when the notification
						// arrived, so it reflects the latest finished upload.
						startTransfer(pendingFile.mFileName, 0);
					} else {
						startTransfer(pendingFile.mFileName, BACKOFF_5S);
					}
				}
			});
		} else {
			Logger.e(TAG, "Unknown notification received");
		}
	}

	private void startTransfer(final String fileName, long delayInMilSec) {
		final Uploader finalThis = this;
		// With a delay of 0 the read starts as soon as the queue allows; otherwise it waits
		// BACKOFF_5S.
		runAfter(new Runnable() {
			@Override
			public void run() {
				// call vNodeDataProvider to get the JSON content from file
				mVnodeDataProvider.getJsonFromFile(fileName,
						new Callback.FileContentReadCallback() {
							@Override
							public void onCompleted(int status,
									final JSONObject json) {
								// The upload is queued again via runAsync so the network I/O and
								// the shared fields are handled on this provider's queue, not on
								// the thread that delivers the read callback.
								runAsync(new Runnable() {
									@Override
									public void run() {
										String yql_post_body;
										BufferedWriter writer_postbody = null;
										HttpsURLConnection connection_postbody = null;
										OutputStream os_postbody = null;
										int response_code = 0;
										Scanner network_body = null;
										String return_body = "";

										// A null JSON is reported with status -1 and no request is
										// made.
										if (json == null) { // file is corrupted
											Logger.d(TAG, "File is corrupted");
											FileUploadStatusData statusData = new FileUploadStatusData(
													fileName, -1,
													"File has been corrupted");
											// notify the observers
											for (Observer.OnDataChangeObserver ele : mObservers) {
												ele.onReceived(finalThis,
														statusData);
											}
											return;
										}
										// optString yields an empty string when "body" or "_di" is
										// absent, so a missing body posts an empty payload.
										yql_post_body = json.optString("body");
										Logger.d(TAG, "Post body is "
												+ yql_post_body);
										final String YDI = json
												.optString("_di");
										final ArrayList<String> cookies = new ArrayList<String>();
										CookieData cookieData = mBCookieProvider
												.getCookieData();
										// Cookie header example: B value b1, AO value a1, and
										// mCookies {T=t1} join to "B=b1;AO=a1;T=t1".
										cookies.add("B="
												+ cookieData.bCookie.getValue());
										cookies.add("AO="
												+ cookieData.aoCookie
														.getValue());
										for (String key : mCookies.keySet()) {
											cookies.add(key + "="
													+ mCookies.get(key));
										}
										final String cookie = Utils.join(
												cookies, ';');

										try {
											URL YQLEndpoint = new URL(mYQLURL);
											Logger.d(TAG,
													"Endpoint URL is "
															+ mYQLURL);
											// The cast to HttpsURLConnection requires mYQLURL to
											// use https, which setYQLURL guarantees; a null URL
											// before init throws and is caught below.
											connection_postbody = (HttpsURLConnection) YQLEndpoint
													.openConnection();
											connection_postbody
													.setDoInput(true);
											connection_postbody
													.setDoOutput(true);
											connection_postbody
													.setReadTimeout(10000);
											connection_postbody
													.setRequestMethod("POST");
											connection_postbody
													.setRequestProperty(
															"Content-Type",
															"application/x-www-form-urlencoded");
											connection_postbody
													.setRequestProperty(
															"User-Agent",
															mUserAgent);
											connection_postbody
													.setRequestProperty(
															"X-GUC", "1");
											// X-YDI is sent only when the file carried a non-empty
											// _di value.
											if (!Utils.isEmpty(YDI)) {
												connection_postbody
														.setRequestProperty(
																"X-YDI", YDI);
												Logger.d(TAG, "X_YDI is set to "
														+ YDI);
											}
											if (!Utils.isEmpty(cookie)) {
												connection_postbody
														.setRequestProperty(
																"Cookie",
																cookie);
												Logger.d(TAG,
														"Cookie header is set");
											}
											os_postbody = connection_postbody
													.getOutputStream();
											writer_postbody = new BufferedWriter(
													new OutputStreamWriter(
															os_postbody,
															"UTF-8"));
											writer_postbody
													.write(yql_post_body);
											writer_postbody.flush();
											// getResponseCode completes the request and blocks
											// until the server answers or the 10-second read
											// timeout expires.
											response_code = connection_postbody
													.getResponseCode();
											StringBuilder sb = new StringBuilder();
											// Only NETWORK_SUCCESS_CODE reads the normal stream;
											// any other code reads the error stream and sets
											// mNetworkOK false, which delays the next transfer by
											// five seconds.
											if (response_code == Constants.NETWORK_SUCCESS_CODE) { // normal
																		// response
												network_body = new Scanner(
														connection_postbody
																.getInputStream());
												mNetworkOK = true;
											} else {
												network_body = new Scanner(
														connection_postbody
																.getErrorStream());
												mNetworkOK = false;
											}
											// Lines are concatenated without separators, so a
											// multi-line response is flattened.
											while (network_body.hasNextLine()) {
												sb.append(network_body
														.nextLine());
											}
											return_body = sb.toString();
										} catch (Exception e) {
											// After an exception, response_code keeps its last
											// value (0 if no response arrived) and return_body
											// stays empty; both are still reported below.
											mNetworkOK = false;
											Logger.e(TAG,
													"Error happened when uploading to YQL"
															+ e.toString());
										} finally {
											// Each close is attempted independently so a failure
											// in one does not skip releasing the others.
											if (writer_postbody != null) {
												try {
													writer_postbody.close();
												} catch (Exception e) {
												}
											}
											if (os_postbody != null) {
												try {
													os_postbody.close();
												} catch (Exception e) {
												}
											}
											if (connection_postbody != null) {
												connection_postbody
														.disconnect();
											}
											if (network_body != null) {
												network_body.close();
											}
										}
										Logger.d("Upload done", return_body);
										// Observers are notified on success and on failure alike;
										// the response code distinguishes the cases.
										FileUploadStatusData statusData = new FileUploadStatusData(
												fileName, response_code,
												return_body);
										// notify the observers
										for (Observer.OnDataChangeObserver ele : mObservers) {
											ele.onReceived(finalThis, statusData);
										}
									}
								});
							}
						});
			}
		}, delayInMilSec);
	}

	private void init() {
		// Repeated forceRefresh calls do nothing after the first successful pass, so changed
		// properties are not picked up.
		if (mInitialized) {
			// already initialized
			return;
		}
		initHttpsUrlConnection();
		setYQLURL();
		setUserAgent();
		mInitialized = true;
	}

	private void setUserAgent() {
		String appName = mProperties.getProperty("appname");
		// Example: appname "Foo" and appvers "2.1" produce "YahooMobile/1.0 (Foo; 2.1); (Linux; U;
		// Android " followed by the OS release, product and build number; an empty appvers falls
		// back to the installed app version.
		appName = Utils.isEmpty(appName) ? "not set" : appName;
		String appVersion = mProperties.getProperty("appvers");
		appVersion = Utils.isEmpty(appVersion) ? Utils
				.getAppVersion(mContext) : appVersion;
		String osVersionNum = Utils.getOSVersionNum();
		mUserAgent = "YahooMobile/1.0 (" + appName + "; " + appVersion + ")"
				+ "; (Linux; U; Android " + Build.VERSION.RELEASE
				+ "; " + Build.PRODUCT + " Build/" + osVersionNum
				+ ");";
	}

	// Builds the YQL endpoint URL from the dev mode and the resource override.
	private void setYQLURL() {
		// devmode selects the host: STAGING and DEBUG map to fixed hosts, MANUAL uses the
		// overridable server property, and any other non-null value keeps the production host.
		String environment = mProperties.getProperty("devmode");
		// default YQL server is the production.
		String yql_host = "analytics.query.example";
		if (environment != null) {
			if (environment.equals(YI13N.DevMode.STAGING.toString())) {
				yql_host = "staging.analytics.query.example";
			} else if (environment.equals(YI13N.DevMode.DEBUG.toString())) {
				yql_host = "nightly.internal.query.example";
			} else if (environment.equals(YI13N.DevMode.MANUAL.toString())) {
				yql_host = mProperties.getProperty("__overridable_yql_server");
				if (Utils.isEmpty(yql_host)) {
					Logger.e(TAG,
							"Invalid setting for YI13N.OVERRIDABLE_YQL_SERVER.  Must be non-null and non-empty string.  Setting YQL destination as production.");
					yql_host = "analytics.query.example";
				}
			}
		} else {
			// Only a missing devmode is relabelled PROD; an unrecognised value is sent as yhlEnv
			// unchanged.
			environment = YI13N.DevMode.PROD.toString();
		}
		// A non-empty ANALYTICS_ENDPOINT_URL resource replaces the host chosen above for every
		// mode, MANUAL included.
		final String analytics_endpoint_url = mContext
				.getString(R.string.ANALYTICS_ENDPOINT_URL);
		if (!Utils.isEmpty(analytics_endpoint_url)) {
			Logger.d(TAG, "yql host is set to" + analytics_endpoint_url);
			yql_host = analytics_endpoint_url;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("https://");
		sb.append(yql_host);
		sb.append("/v1/public/yql?format=json");
		sb.append("&yhlCompressed=true");
		// The timestamp is captured once at init, so every later upload carries the same yhlBTMS
		// value.
		sb.append("&yhlClient=app&yhlBTMS=" + System.currentTimeMillis());
		sb.append("&yhlURLEncoded=0");
		sb.append("&yhlEnv=" + environment);
		sb.append("&yhlVer=1");
		sb.append("&cacheAsyncByDefault=true");
		// for manual mode (for debugging purpose), we have debug and
		// diagnostics turned on
		if (YI13N.DevMode.MANUAL.toString().equals(environment)) {
			sb.append("&debug=true");
			sb.append("&diagnostics=true");
		}
		mYQLURL = sb.toString();
		Logger.d(TAG, "YQL URL is " + mYQLURL);

	}

	private void initHttpsUrlConnection() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments make the context use the platform's default key managers, trust
			// managers and random source; the resulting factory becomes the process-wide default
			// for all HttpsURLConnection instances.
			sslContext.init(null, null, null);
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "Https initialization error", e);
		} catch (KeyManagementException e) {
			Logger.e(TAG, "Https initialization error", e);
		} catch (Exception e) {
			Logger.e(TAG, "Https initialization error", e);
		}
	}

	protected void setCookieValue(final String key, final String value) {
		// The map change is queued so it is ordered with the upload tasks that read mCookies, and
		// never runs concurrently with them on the same queue.
		runAsync(new Runnable() {

			@Override
			public void run() {
				// an empty value removes the cookie
				if (Utils.isEmpty(value)) {
					mCookies.remove(key);
					return;
				}
				mCookies.put(key, value);
			}
		});
	}

}
