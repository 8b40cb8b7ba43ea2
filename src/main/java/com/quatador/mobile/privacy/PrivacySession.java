package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A privacy dashboard session: the {@link Request} handed to {@link PrivacyManager#prepareDashboard},
 * and the {@link Response} whose uri opens the dashboard for the device session the server made.
 */
public class PrivacySession {
    static final String DASHBOARD_URL = "https://privacy.quatador.com/dashboard";

    /**
     * Called on the thread-pool worker with the prepared dashboard, or the error.
     */
    public interface Callback {
        void success(Response response);

        void failure(Exception e);
    }

    public static class Request {
        final Context context;
        // A fresh secret per request; the server binds the device session to it.
        final String verifier;
        final String loginHint;
        final String applicationSource;
        final Callback callback;

        Request(Builder builder) {
            context = builder.context;
            verifier = RandomGenerator.generate();
            loginHint = builder.loginHint;
            applicationSource = builder.applicationSource;
            callback = builder.callback;
        }

        public static Builder builder(@NonNull Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String loginHint;
            private String applicationSource;
            private Callback callback;

            Builder(Context context) {
                this.context = context;
            }

            public Builder loginHint(String loginHint) {
                this.loginHint = loginHint;
                return this;
            }

            public Builder applicationSource(String applicationSource) {
                this.applicationSource = applicationSource;
                return this;
            }

            public Builder callback(Callback callback) {
                this.callback = callback;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    public static class Response {
        public final Uri uri;

        Response(Uri uri) {
            this.uri = uri;
        }

        /**
         * The dashboard url carries the device session id, and the login hint when there is one.
         * A response without a session id throws JSONException.
         */
        static Response from(JSONObject jsonObject, Request request) throws JSONException {
            Uri.Builder builder = Uri.parse(DASHBOARD_URL).buildUpon()
                    .appendQueryParameter(Stub.Response.PARAMETER_SESSION_ID, jsonObject.getString(Stub.Response.PARAMETER_SESSION_ID));
            if (!TextUtils.isEmpty(request.loginHint)) {
                builder.appendQueryParameter(Stub.Response.PARAMETER_LOGIN_HINT, request.loginHint);
            }
            return new Response(builder.build());
        }
    }

    /**
     * 32-character letters-and-digits token from a SecureRandom, shared with the Flurry privacy
     * helpers.
     */
    static class RandomGenerator extends com.flurry.android.impl.privacy.Utils.RandomGenerator {
    }
}
