package com.es.CEdev.services;

import android.content.Context;

import com.es.CEdev.models.giveaway.GiveawayPrizes;
import com.es.CEdev.utils.AppServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.locator.ServiceLocator;
import giveaway.GiveawayProfile;
import preferences.AppPreferences;

/**
 * The daily giveaway's data: the user's giveaway profile (fetched, then kept in the app's
 * preferences) and the list of prizes. Answers arrive on the subjects, on the main thread.
 */
public class GiveawayService {

    /** The profile was fetched and stored; read it with {@link #getProfile()}. */
    public final rx.subjects.PublishSubject<Object> profileLoadObservable = rx.subjects.PublishSubject.create();
    /** The profile could not be fetched; emits the stored profile (null when none). */
    public final rx.subjects.PublishSubject<Object> profileErrorObservable = rx.subjects.PublishSubject.create();
    /** The prizes. */
    public final rx.subjects.PublishSubject<GiveawayPrizes.PrizeList> prizesLoadObservable = rx.subjects.PublishSubject.create();
    /** The prizes could not be fetched (the failure). */
    public final rx.subjects.PublishSubject<Object> prizesErrorObservable = rx.subjects.PublishSubject.create();

    private final Context context;
    private final AppServices.Http http;

    public GiveawayService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.http = new AppServices.Http(this.context);
    }

    /**
     * Fetches the user's giveaway profile and stores it.
     *
     * @param previewDate date to preview the giveaway for (yyyy-MM-dd); empty for today
     */
    public void requestProfile(String previewDate) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("service_provider", "DG");
        if (previewDate != null && !previewDate.isEmpty()) {
            params.put("preview_date", previewDate);
        }
        http.<JsonElement>get("apps/contractor_assist/v1/profile", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        GiveawayProfile profile = new Gson().fromJson(unwrap(answer), GiveawayProfile.class);
                        if (profile != null) {
                            preferences().saveGiveawayProfile(context, profile);
                        }
                        profileLoadObservable.onNext(true);
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        profileErrorObservable.onNext(getProfile());
                    }
                });
    }

    /**
     * The stored giveaway profile, or null when none is stored. Reads storage, so it may be called
     * off the main thread.
     */
    public GiveawayProfile getProfile() {
        return preferences().getGiveawayProfile(context);
    }

    /**
     * Fetches all prizes of the giveaway.
     */
    public void requestPrizes() {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("include_all_prizes", true);
        http.<JsonElement>get("apps/contractor_assist/v1/prize", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        GiveawayPrizes.PrizeList prizes = new GiveawayPrizes.PrizeList();
                        prizes.prizes = new java.util.ArrayList<>();
                        JsonElement body = unwrap(answer);
                        if (body != null && body.isJsonArray()) {
                            JsonObject wrapper = new JsonObject();
                            wrapper.add("prizes", body);
                            body = wrapper;
                        }
                        if (body != null && body.isJsonObject()) {
                            GiveawayPrizes.PrizeList parsed = new Gson().fromJson(body, GiveawayPrizes.PrizeList.class);
                            if (parsed != null && parsed.prizes != null) {
                                prizes = parsed;
                            }
                        }
                        prizesLoadObservable.onNext(prizes);
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        prizesErrorObservable.onNext(error);
                    }
                });
    }

    private static JsonElement unwrap(JsonElement answer) {
        if (answer != null && answer.isJsonObject() && answer.getAsJsonObject().has("data")) {
            return answer.getAsJsonObject().get("data");
        }
        return answer;
    }

    private AppPreferences preferences() {
        return ServiceLocator.get(AppPreferences.class);
    }
}
