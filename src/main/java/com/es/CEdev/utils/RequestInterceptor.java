/*
 * Rewrites each outgoing request before it is sent. It sets Accept and x-app-version, adds the
 * bearer token and session id from AppSettings when they are non-empty, and adds the package name
 * when a context was given.
 */
package com.es.CEdev.utils;

import android.content.Context;

import java.io.IOException;

import app.settings.AppSettings;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor for the stock and replenishment APIs: JSON in and out, the signed-in user's
 * bearer token, the session id and the app version.
 */
public class RequestInterceptor implements Interceptor {

    private final Context context;

    public RequestInterceptor(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder()
                .header("Accept", "application/json")
                .header("x-app-version", AppSettings.appVersion);
        // Settings are read on every request, so a new token or session id applies from the next
        // call on.
        String token = AppSettings.authToken;
        // Header() replaces any value already on the request, but an Authorization the caller set
        // itself is kept.
        if (token != null && !token.isEmpty() && original.header("Authorization") == null) {
            builder.header("Authorization", "Bearer " + token);
        }
        String sessionId = AppSettings.sessionId;
        if (sessionId != null && !sessionId.isEmpty()) {
            builder.header("x-session-id", sessionId);
        }
        if (context != null) {
            builder.header("x-app-package", context.getPackageName());
        }
        return chain.proceed(builder.build());
    }
}
