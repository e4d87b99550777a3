package com.es.CEdev.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.es.CEdev.utils.AppServices;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * The signed-in customer's account data and the user's cached data: keeps the customer id
 * fetched from the commerce service, clears the cache when the user changes, and sends user
 * feedback.
 */
public class DataManager {

    private static final String PREFS = "activeUserProfile";
    private static final String KEY_CUSTOMER_ID = "customer_id";

    private final Context context;
    private final AppServices.Http http;

    public DataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.http = new AppServices.Http(this.context);
    }

    /**
     * Fetches the customer account of the signed-in user again and keeps its customer id. Nothing
     * is fetched for a user who is not signed in.
     */
    public void refresh() {
        if (!AppServices.getInstance().getSessionHandler(context).isLoggedIn()) {
            return;
        }
        http.<JsonObject>get("api/v1/ecommerce/customer", null, JsonObject.class,
                new AppServices.Http.Result<JsonObject>() {
                    @Override
                    public void onNext(JsonObject customer) {
                        Long id = customerId(customer);
                        if (id != null) {
                            prefs().edit().putLong(KEY_CUSTOMER_ID, id).apply();
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        logger().log("DataManager", 'e', "Customer refresh failed: " + error.getMessage());
                    }
                });
    }

    /**
     * The customer id of the signed-in user's account; 0 until one has been fetched.
     */
    public Long getCustomerId() {
        return prefs().getLong(KEY_CUSTOMER_ID, 0L);
    }

    /**
     * Clears the cached user data: the customer id and the cart manager's cached results.
     */
    public void clear() {
        prefs().edit().remove(KEY_CUSTOMER_ID).apply();
        AppServices.getInstance().getCartManager(context).clear();
    }

    /**
     * Sends the user's feedback: the message, a contact email, a rating from 1 to 5 and the screen
     * it was given on, with any further fields of the form (a specifications report's product and
     * specs). The outcome is only logged.
     */
    public void sendFeedback(String message, String email, int rating, String source, Map<String, Object> fields) {
        Map<String, Object> feedback = new HashMap<>(fields);
        feedback.put("message", message);
        feedback.put("email", email);
        feedback.put("rating", rating);
        feedback.put("source", source);
        String userId = AppServices.getInstance().getSessionHandler(context).getUserId(null);
        if (userId != null) {
            feedback.put("user_id", userId);
        }
        http.<JsonElement>post("apps/contractor_assist/v1/userinfo/feedback", null, feedback, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        logger().log("DataManager", 'v', "Feedback sent");
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        logger().log("DataManager", 'e', "Feedback failed: " + error.getMessage(), true);
                    }
                });
    }

    private static Long customerId(JsonObject customer) {
        if (customer == null) {
            return null;
        }
        JsonObject source = customer.has("data") && customer.get("data").isJsonObject()
                ? customer.getAsJsonObject("data") : customer;
        JsonElement id = source.get(KEY_CUSTOMER_ID);
        if (id == null || id.isJsonNull()) {
            return null;
        }
        try {
            return id.getAsLong();
        } catch (RuntimeException notNumeric) {
            return null;
        }
    }

    private Logger logger() {
        return AppServices.getInstance().getLogger(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
