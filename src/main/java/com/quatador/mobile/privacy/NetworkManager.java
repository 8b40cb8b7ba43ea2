/*
 * Sends a JSON body by HTTPS POST and parses the reply as a JSON object, recording each outcome
 * through PrivacyLog telemetry. Calls go through a lazily created shared instance; executeJsonPost
 * forces the JSON content type onto the caller's headers with processHeaders, reads the reply with
 * readStream, and turns any non-200 status into a NetworkException carrying the code and error
 * body.
 */
package com.quatador.mobile.privacy;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkManager {

    private static final String TAG = "Network";
    private static final String METHOD_POST = "POST";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String NETWORK_ERROR_MESSAGE = "Network error, code: %d, message:%s";

    /**
     * Package-visible and not final, so code in the package can set it to another instance before
     * instance() first creates one.
     */
    static NetworkManager sInstance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized NetworkManager instance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    @VisibleForTesting
    NetworkManager() {
    }

    static JSONObject executeJsonPostLegacy(String url, Map<String, String> headers, JSONObject jsonPost)
            throws IOException, NetworkException, JSONException {
        return instance().executeJsonPost(url, headers, jsonPost);
    }

    JSONObject executeJsonPost(String url, Map<String, String> headers, JSONObject jsonPost)
            throws IOException, NetworkException, JSONException {
        HttpsURLConnection urlConnection = null;
        BufferedWriter out = null;
        // Start time for the duration logged on both success and failure, covering connect, upload
        // and response read.
        long stime = System.currentTimeMillis();
        try {
            final URL iurl = new URL(url);
            // The cast requires an https URL; any other scheme fails here with a
            // ClassCastException.
            urlConnection = (HttpsURLConnection) iurl.openConnection();
            urlConnection.setDoOutput(true);
            // A chunk length of 0 selects the default size, so the body is streamed without a
            // Content-Length header.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod(METHOD_POST);

            Map<String, String> processedHeaders = processHeaders(headers);
            for (Map.Entry<String, String> pair : processedHeaders.entrySet()) {
                urlConnection.setRequestProperty(pair.getKey(), pair.getValue());
            }

            // With a null jsonPost the request is still sent, with an empty body.
            out = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            if (jsonPost != null) {
                out.write(jsonPost.toString());
            }
            // Closed once written: the JVM's connection closes the chunked body itself when the
            // response is read, and a later close then throws "closed".
            out.close();

            //throw an exception with the http code and message
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, including other 2xx codes, counts as failure. The
                // error body, empty when the status has none, is logged with the duration and then
                // thrown together with the code.
                InputStream errorStream = urlConnection.getErrorStream();
                String networkMsg = errorStream != null ? readStream(errorStream) : "";
                PrivacyLog.with().uri(url)
                        .duration(System.currentTimeMillis() - stime)
                        .responseCode(urlConnection.getResponseCode())
                        .response(networkMsg)
                        .logTelemetry(PrivacyLog.NETWORK_FAILURE);
                throw NetworkException.from(networkMsg, urlConnection.getResponseCode());
            }

            String data = readStream(urlConnection.getInputStream());
            // Throws JSONException when the body is not a JSON object, before the success
            // telemetry below is logged.
            JSONObject jsonResponse = new JSONObject(data);
            PrivacyLog.with().uri(url)
                    .duration(System.currentTimeMillis() - stime)
                    .responseCode(urlConnection.getResponseCode())
                    .response(data)
                    .logTelemetry(PrivacyLog.NETWORK_SUCCESS);
            return jsonResponse;
        } finally {
            if (out != null) {
                out.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @NonNull
    Map<String, String> processHeaders(Map<String, String> headers) {
        if (headers == null) {
            return Collections.singletonMap(CONTENT_TYPE, APPLICATION_JSON);
        } else {
            Map<String, String> ret = new HashMap<>();
            ret.putAll(headers);
            ret.put(CONTENT_TYPE, APPLICATION_JSON);
            return Collections.unmodifiableMap(ret);
        }
    }

    @NonNull
    String readStream(InputStream input) throws IOException {
        String line;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(input));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * Each instance logs its message at error level under the Network tag as it is created.
     */
    static class NetworkException extends Exception {
        NetworkException(String message) {
            super(message);
            Log.e(TAG, message);
        }

        /**
         * Formats with Locale.US so the code is written in ASCII digits: code 404 and message "not
         * found" give "Network error, code: 404, message:not found".
         */
        static NetworkException from(String detailMessage, int responseCode) throws IOException {
            return new NetworkException(
                    String.format(Locale.US, NETWORK_ERROR_MESSAGE, responseCode, detailMessage));
        }
    }
}
