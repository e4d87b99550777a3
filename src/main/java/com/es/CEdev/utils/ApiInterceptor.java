package com.es.CEdev.utils;

import android.content.Context;

import java.io.IOException;

import app.settings.AppSettings;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor for the product and commerce APIs: adds the signed-in user's bearer token, the
 * app's business unit and, when given, the customer region the request is made for.
 */
public class ApiInterceptor implements Interceptor {

    private final Context context;
    private final String region;

    public ApiInterceptor(Context context) {
        this(context, null);
    }

    /**
     * @param region region or customer label sent as x-customer-region; null or empty sends none
     */
    public ApiInterceptor(Context context, String region) {
        this.context = context == null ? null : context.getApplicationContext();
        this.region = region;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder()
                .header("Accept", "application/json")
                .header("x-conduit-bu", config.AppConstants.BUSINESS_UNIT);
        String token = AppSettings.authToken;
        if (token != null && !token.isEmpty() && original.header("Authorization") == null) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (region != null && !region.isEmpty()) {
            builder.header("x-customer-region", region);
        }
        if (context != null) {
            builder.header("x-app-package", context.getPackageName());
        }
        return chain.proceed(builder.build());
    }
}
