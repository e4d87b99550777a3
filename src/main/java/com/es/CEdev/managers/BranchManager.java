/*
 * Keeps the user's branch in a private preferences file and answers two network lookups through
 * publish subjects. getSelectedBranch, saveBranch and getBranchPreferences share the "my_branch_*"
 * keys, with coordinates stored as raw double bits in long entries. loadUserBranch chains two
 * requests: preferredBranchId pulls a branch id from the profile answer, then loadBranch fetches
 * that branch and emits it before the finished signal. findNearestBranch reads candidates with
 * readBranches and keeps the one with the smallest distance. Publish subjects replay nothing, so
 * callers must subscribe before starting a request.
 */
package com.es.CEdev.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.es.CEdev.models.branch.Branch;
import com.es.CEdev.models.branch.BranchDetails;
import com.es.CEdev.utils.AppServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's preferred branch during onboarding and upgrades: loads the branch stored with the
 * user's profile on the server, finds the branch nearest a position, and saves the chosen branch
 * locally. Answers arrive on the subjects, on the main thread.
 */
public class BranchManager {

    /**
     * Preferences file holding every "my_branch_*" key; opened through session().
     */
    private static final String SESSION_PREFS = "activeUserProfile";
    /**
     * Separate preferences file, read only for the "app_id" sent with the profile request.
     */
    private static final String PROFILE_PREFS = "contractorAssistProfile";

    /** Position used when no stored branch position exists; set from the device location. */
    public double latitude;
    public double longitude;

    /** The user's server-side branch ({@link Branch}). */
    public final rx.subjects.PublishSubject<Object> userBranchLoaded = rx.subjects.PublishSubject.create();
    /** Emitted once the user's branch request has ended, found or not. */
    public final rx.subjects.PublishSubject<Object> userBranchRequestFinished = rx.subjects.PublishSubject.create();
    /** The nearest branch ({@link Branch}). */
    public final rx.subjects.PublishSubject<Object> nearestBranchFound = rx.subjects.PublishSubject.create();
    /** The nearest branch could not be found (the failure, or null when none is near). */
    public final rx.subjects.PublishSubject<Object> nearestBranchFailed = rx.subjects.PublishSubject.create();

    private final Context context;
    private final AppServices.Http http;

    public BranchManager(Context context) {
        // Keeps the application context when there is one, falling back to the given context when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.http = new AppServices.Http(this.context);
    }

    /**
     * The locally saved branch, or null when none is saved.
     */
    public Branch getSelectedBranch() {
        SharedPreferences prefs = session();
        String id = prefs.getString("my_branch_id", "");
        // A missing or empty id means nothing is saved; the other keys are then not read.
        if (id.isEmpty()) {
            return null;
        }
        Branch branch = new Branch();
        branch.id = id;
        branch.name = prefs.getString("my_branch_name", null);
        branch.region = prefs.getString("my_branch_REGION", null);
        // A missing entry gives 0L, which longBitsToDouble turns into 0.0.
        branch.latitude = Double.longBitsToDouble(prefs.getLong("my_branch_lat", 0L));
        branch.longitude = Double.longBitsToDouble(prefs.getLong("my_branch_lon", 0L));
        return branch;
    }

    /**
     * Saves the branch as the user's branch. Null is ignored.
     */
    public void saveBranch(Branch branch) {
        // A branch without an id is skipped as well, so the stored branch stays unchanged.
        if (branch == null || branch.id == null) {
            return;
        }
        // All five keys go into one editor, so apply writes them together and in the background.
        session().edit()
                .putString("my_branch_id", branch.id)
                .putString("my_branch_name", branch.name)
                .putString("my_branch_REGION", branch.region)
                .putLong("my_branch_lat", Double.doubleToRawLongBits(branch.latitude))
                .putLong("my_branch_lon", Double.doubleToRawLongBits(branch.longitude))
                .apply();
    }

    /**
     * The saved branch's values; "my_branch_lat" and "my_branch_lon" are Double (0.0 when
     * unknown).
     */
    public Map<String, Object> getBranchPreferences() {
        SharedPreferences prefs = session();
        Map<String, Object> values = new HashMap<>();
        // Unlike getSelectedBranch, missing strings come back as "" and the name is not included.
        values.put("my_branch_id", prefs.getString("my_branch_id", ""));
        values.put("my_branch_REGION", prefs.getString("my_branch_REGION", ""));
        values.put("my_branch_lat", Double.longBitsToDouble(prefs.getLong("my_branch_lat", 0L)));
        values.put("my_branch_lon", Double.longBitsToDouble(prefs.getLong("my_branch_lon", 0L)));
        return values;
    }

    /**
     * Loads the preferred branch stored with the user's profile on the server. A found branch is
     * emitted on userBranchLoaded; userBranchRequestFinished follows in every case.
     */
    public void loadUserBranch(String userId) {
        // With no user id the request ends at once with false; userBranchLoaded never fires.
        if (userId == null || userId.isEmpty()) {
            userBranchRequestFinished.onNext(false);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // app_id may be null when the profile file lacks it; it is passed on unchanged.
        params.put("app_id", context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE).getString("app_id", null));
        http.<JsonElement>get("apps/contractor_assist/v1/userinfo/" + userId, params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        // A null id ends the request with false. Otherwise the finished signal is
                        // left to loadBranch, once its second request answers.
                        String branchId = preferredBranchId(answer);
                        if (branchId == null) {
                            userBranchRequestFinished.onNext(false);
                        } else {
                            loadBranch(branchId);
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        userBranchRequestFinished.onNext(false);
                    }
                });
    }

    private void loadBranch(String branchId) {
        http.<BranchDetails>get("api/v1.1/branch/" + branchId, null, BranchDetails.class,
                new AppServices.Http.Result<BranchDetails>() {
                    @Override
                    public void onNext(BranchDetails details) {
                        // Details without an id count as not found. The branch is emitted before
                        // finished(true), so a listener on the finish can rely on the branch
                        // having arrived.
                        if (details != null && details.id != null) {
                            userBranchLoaded.onNext(toBranch(details));
                            userBranchRequestFinished.onNext(true);
                        } else {
                            userBranchRequestFinished.onNext(false);
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        userBranchRequestFinished.onNext(false);
                    }
                });
    }

    /**
     * Finds the branch nearest the position; answers on nearestBranchFound or nearestBranchFailed.
     */
    public void findNearestBranch(double latitude, double longitude) {
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        http.<JsonElement>get("api/v1.1/branch", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        BranchDetails nearest = null;
                        for (BranchDetails candidate : readBranches(answer)) {
                            // The first candidate is taken as is. A later one replaces it only
                            // when both distances are present and its distance is smaller.
                            // Example: distances 5.0, null, 2.0 give 5.0, then skip the null, then
                            // 2.0 wins.
                            if (nearest == null || (candidate.distance != null && nearest.distance != null
                                    && candidate.distance < nearest.distance)) {
                                nearest = candidate;
                            }
                        }
                        if (nearest == null) {
                            // An empty list is reported with null, while a failed request passes
                            // its Throwable, so listeners can tell the two cases apart.
                            nearestBranchFailed.onNext(null);
                        } else {
                            nearestBranchFound.onNext(toBranch(nearest));
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        nearestBranchFailed.onNext(error);
                    }
                });
    }

    private static Branch toBranch(BranchDetails details) {
        Branch branch = new Branch();
        branch.id = details.id;
        branch.name = details.name;
        branch.region = details.region;
        branch.latitude = details.latitude;
        branch.longitude = details.longitude;
        // For findNearestBranch this carries the candidate's distance from the queried position;
        // for loadBranch it is whatever the details hold.
        branch.distance = details.distance;
        return branch;
    }

    private static String preferredBranchId(JsonElement answer) {
        if (answer == null || !answer.isJsonObject()) {
            return null;
        }
        JsonObject object = answer.getAsJsonObject();
        // The answer may wrap its fields in a "data" object; only one level is unwrapped.
        if (object.has("data") && object.get("data").isJsonObject()) {
            object = object.getAsJsonObject("data");
        }
        // Keys are tried in this order, and the first non-empty primitive wins. Example:
        // {"preferred_branch":"","branch_id":"42"} yields "42". Numeric values come back as text.
        for (String key : new String[]{"preferred_branch", "preferred_branch_id", "branch_id"}) {
            JsonElement value = object.get(key);
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
                return value.getAsString();
            }
        }
        return null;
    }

    private static java.util.List<BranchDetails> readBranches(JsonElement answer) {
        java.util.List<BranchDetails> branches = new java.util.ArrayList<>();
        JsonArray array = null;
        // Accepts a bare array, or an object holding an array under "data", "results" or
        // "branches", whichever is found first.
        if (answer != null && answer.isJsonArray()) {
            array = answer.getAsJsonArray();
        } else if (answer != null && answer.isJsonObject()) {
            JsonObject object = answer.getAsJsonObject();
            for (String key : new String[]{"data", "results", "branches"}) {
                if (object.has(key) && object.get(key).isJsonArray()) {
                    array = object.getAsJsonArray(key);
                    break;
                }
            }
        }
        if (array != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            for (JsonElement element : array) {
                // Elements that are not objects are skipped. With no array the list stays empty,
                // which findNearestBranch reports as a failure.
                if (element.isJsonObject()) {
                    branches.add(gson.fromJson(element, BranchDetails.class));
                }
            }
        }
        return branches;
    }

    private SharedPreferences session() {
        // Looked up on every call rather than cached; MODE_PRIVATE keeps the file private to the
        // app.
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }
}
