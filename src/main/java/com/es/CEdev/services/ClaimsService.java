package com.es.CEdev.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.es.CEdev.utils.AppServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.selveno.domain.models.claims.Claim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import auth.SavedCredentials;
import preferences.AppPreferences;
import types.AliasKey;

/**
 * Warranty claims of the older claim screens: loading a submitted claim from the warranty service
 * with the user's Service Bench credentials, and keeping draft claims on the device.
 */
public class ClaimsService {

    private static final String DRAFTS_PREFS = "claimDrafts";
    private static final String KEY_DRAFTS = "drafts";

    /** A loaded claim ({@link Claim}). */
    public final rx.subjects.PublishSubject<Object> claimLoadObservable = rx.subjects.PublishSubject.create();
    /** A claim could not be loaded (the failure). */
    public final rx.subjects.PublishSubject<Object> claimErrorObservable = rx.subjects.PublishSubject.create();

    private final Context context;
    private final AppServices.Http http;

    public ClaimsService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.http = new AppServices.Http(this.context);
    }

    /**
     * True when Service Bench credentials with a token are stored, so claims can be loaded.
     */
    public boolean isAuthorized() {
        SavedCredentials credentials = credentials();
        return credentials != null && credentials.credential != null;
    }

    /**
     * The Service Bench account id of the stored credentials, or null.
     */
    public String getAccountId() {
        return context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE)
                .getString("serviceBenchId", null);
    }

    /**
     * Loads a submitted claim; answers on claimLoadObservable or claimErrorObservable.
     */
    public void loadClaim(String accountId, String claimNumber) {
        SavedCredentials credentials = credentials();
        if (credentials == null || credentials.credential == null) {
            claimErrorObservable.onNext(new IllegalStateException("No Service Bench credentials are stored"));
            return;
        }
        String token = Utility.decryptEntry(credentials.credential, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
        Map<String, Object> params = new HashMap<>();
        params.put("claim_num", claimNumber);
        params.put("manufacturer_id", accountId);
        String username = context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE)
                .getString("userId", null);
        params.put("username", username);
        http.<JsonElement>get("api/warranty/claim/" + claimNumber, params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        JsonElement body = answer != null && answer.isJsonObject() && answer.getAsJsonObject().has("data")
                                ? answer.getAsJsonObject().get("data") : answer;
                        Claim claim = body == null ? null : new Gson().fromJson(body, Claim.class);
                        if (claim == null || claim.claimDetails == null) {
                            claimErrorObservable.onNext(new IllegalStateException("Claim " + claimNumber + " was not found"));
                        } else {
                            claimLoadObservable.onNext(claim);
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        claimErrorObservable.onNext(error);
                    }
                },
                "X-Service-Bench-Credentials", token);
    }

    /**
     * Keeps the claim as a draft on the device. A draft with the same claim id is replaced; a claim
     * without id gets the next free one.
     */
    public synchronized void saveClaim(Claim claim) {
        if (claim == null) {
            return;
        }
        List<Claim> drafts = getSavedClaims();
        if (claim.claimId == null) {
            int next = 1;
            for (Claim draft : drafts) {
                if (draft.claimId != null && draft.claimId >= next) {
                    next = draft.claimId + 1;
                }
            }
            claim.claimId = next;
        }
        List<Claim> updated = new ArrayList<>();
        for (Claim draft : drafts) {
            if (!claim.claimId.equals(draft.claimId)) {
                updated.add(draft);
            }
        }
        updated.add(claim);
        drafts().edit().putString(KEY_DRAFTS, new Gson().toJson(updated)).apply();
    }

    /**
     * The claims kept on the device, oldest first.
     */
    public synchronized List<Claim> getSavedClaims() {
        String json = drafts().getString(KEY_DRAFTS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<Claim> drafts = new Gson().fromJson(json, new TypeToken<List<Claim>>() { }.getType());
        return drafts == null ? new ArrayList<Claim>() : drafts;
    }

    private SavedCredentials credentials() {
        try {
            return ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(context);
        } catch (RuntimeException unavailable) {
            return null;
        }
    }

    private SharedPreferences drafts() {
        return context.getSharedPreferences(DRAFTS_PREFS, Context.MODE_PRIVATE);
    }
}
