package com.es.CEdev.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.es.CEdev.models.branch.BranchDetails;
import com.es.CEdev.utils.AppServices;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppSettings;

/**
 * Branch lookups of the older screens: branches near a position or matching a code, the details
 * of one branch, and the user's selected branch, which is stored as "my_branch_id" with its
 * position. Answers arrive on the subjects, on the main thread.
 */
public class BranchController {

    private static final String SESSION_PREFS = "activeUserProfile";

    /** Position the lookup searches around; set from the device location when known. */
    public double latitude;
    public double longitude;

    /** Emits true each time the user selects another branch. */
    public final rx.subjects.PublishSubject<Object> selectedBranchChanged = rx.subjects.PublishSubject.create();
    /** Branches found by a lookup. */
    public final rx.subjects.PublishSubject<List<BranchDetails>> branchesLoaded = rx.subjects.PublishSubject.create();
    /** Failures of the lookups. */
    public final rx.subjects.PublishSubject<Throwable> branchError = rx.subjects.PublishSubject.create();

    private final Context context;
    private final AppServices.Http http;
    private BranchDetails selectedBranch;

    public BranchController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.http = new AppServices.Http(this.context);
    }

    /**
     * Stores the branch as the user's branch: its id, region and position.
     */
    public void setSelectedBranch(BranchDetails branch) {
        selectedBranch = branch;
        if (branch == null) {
            return;
        }
        session().edit()
                .putString("my_branch_id", branch.id)
                .putString("my_branch_REGION", branch.region)
                .putLong("my_branch_lat", Double.doubleToRawLongBits(branch.latitude))
                .putLong("my_branch_lon", Double.doubleToRawLongBits(branch.longitude))
                .putString("my_branch_name", branch.name)
                .apply();
    }

    /** The branch selected in this session, or null. */
    public BranchDetails getSelectedBranch() {
        return selectedBranch;
    }

    /** The current app session's id. */
    public String getSessionId() {
        return AppSettings.sessionId;
    }

    /**
     * The stored session values, among them "my_branch_id" and the branch position
     * ("my_branch_lat", "my_branch_lon" as Double).
     */
    public Map<String, Object> getSessionData() {
        SharedPreferences prefs = session();
        Map<String, Object> data = new HashMap<>(prefs.getAll());
        data.put("my_branch_lat", Double.longBitsToDouble(prefs.getLong("my_branch_lat", 0L)));
        data.put("my_branch_lon", Double.longBitsToDouble(prefs.getLong("my_branch_lon", 0L)));
        return data;
    }

    /**
     * Finds the branches near the position; answers on branchesLoaded or branchError.
     */
    public void findBranches(double latitude, double longitude) {
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        requestBranches(params);
    }

    /**
     * Finds the branch with the code (or near the controller's position when the code is empty);
     * answers on branchesLoaded or branchError.
     */
    public void searchBranches(String code) {
        Map<String, Object> params = new HashMap<>();
        if (code != null && !code.trim().isEmpty()) {
            params.put("branch_id", code.trim());
        }
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        requestBranches(params);
    }

    private void requestBranches(Map<String, Object> params) {
        http.<JsonElement>get("api/v1.1/branch", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        branchesLoaded.onNext(readBranches(answer));
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        branchError.onNext(error);
                    }
                });
    }

    /**
     * Fetches the stored branch's details again and stores them; nothing happens without a stored
     * branch.
     */
    public void refreshSelectedBranch() {
        final String branchId = session().getString("my_branch_id", "");
        if (branchId.isEmpty()) {
            return;
        }
        http.<BranchDetails>get("api/v1.1/branch/" + branchId, null, BranchDetails.class,
                new AppServices.Http.Result<BranchDetails>() {
                    @Override
                    public void onNext(BranchDetails details) {
                        if (details != null && details.id != null) {
                            setSelectedBranch(details);
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        AppServices.getInstance().getLogger(context)
                                .log("BranchController", 'e', "Branch refresh failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Reads the branches of a lookup answer: a list, or a list under "data", "results" or
     * "branches".
     */
    static List<BranchDetails> readBranches(JsonElement answer) {
        List<BranchDetails> branches = new ArrayList<>();
        JsonArray array = null;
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
            Gson gson = new Gson();
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    branches.add(gson.fromJson(element, BranchDetails.class));
                }
            }
        }
        return branches;
    }

    private SharedPreferences session() {
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }
}
