package app.contractor;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.BranchApi;
import app.branch.BranchInfo;
import app.contractor.web.LocationProvider;
import app.locator.ServiceLocator;
import app.repository.BranchSource;
import app.usecase.UserAuthenticatedUseCase;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import io.reactivex.rxjava3.core.Single;
import config.AppConstants;
import logging.Logger;
import network.RetrofitFactory;
import okhttp3.OkHttpClient;
import preferences.AppPreferences;
import rx.Observable;
import rx.Subscription;
import schedulers.IoScheduler;
import schedulers.MainScheduler;
import subjects.Subject2;

/**
 * The user's branches: the preferred ("my") branch kept in the preferences, and lookups of
 * branches by id or around a position through {@link BranchApi}. Lookup results are emitted on the
 * subjects below; screens subscribe before they start a lookup. Several subjects are known under
 * two names (for example lookupSuccess and lookupObservable) and are the same object.
 */
public class BranchRepository implements BranchSource {

    private static final String TAG = "BranchRepository";
    private static final String KEY_BRANCH_ID = "my_branch_id";
    private static final String KEY_REGION = "my_branch_REGION";
    private static final String KEY_LATITUDE = "my_branch_lat";
    private static final String KEY_LONGITUDE = "my_branch_lon";
    private static final double METRES_PER_MILE = 1609.344;

    /** Last known position of the user; 0 means unknown. */
    public double latitude;
    public double longitude;

    /** Accounts of the signed-in customer, and the account in use; read on {@link #refresh()}. */
    public int accountCount;
    public int accountNumber;

    /** Onboarding: the branch found for a position, or the failure. */
    public final Subject2<Object> branchInfoSubject = Subject2.create();
    public final Subject2<Object> branchErrorSubject = Subject2.create();

    /** A branch was chosen; tabs and cards showing the current branch update on it. */
    public final Subject2<Object> branchChangeSubject = Subject2.create();
    public final Subject2<Object> branchChanged = branchChangeSubject;
    public final Subject2<Object> branchSelectedRelay = branchChangeSubject;

    /** Lookup of one branch by id: the branch, or the Exception. */
    public final Subject2<Object> branchLookupSuccess = Subject2.create();
    public final Subject2<Object> branchLookupFailure = Subject2.create();

    /** Search around a position: the list of branches, or the Exception. */
    public final Subject2<Object> lookupSuccess = Subject2.create();
    public final Subject2<Object> lookupFailure = Subject2.create();
    public final Subject2<Object> lookupObservable = lookupSuccess;
    public final Subject2<Object> lookupFailureObservable = lookupFailure;

    /** Fetch of the preferred branch: the branch, or the failure message as a String. */
    public final Subject2<Object> preferredBranchSuccess = Subject2.create();
    public final Subject2<Object> preferredBranchFailure = Subject2.create();
    public final Subject2<Object> preferredBranchObservable = preferredBranchSuccess;
    public final Subject2<Object> preferredBranchFailureObservable = preferredBranchFailure;

    /** The branch data changed; screens drop what they cached and reload. */
    public final Subject2<Object> refreshRequests = Subject2.create();
    public final Subject2<Object> refreshObservable = refreshRequests;

    /** Branch card: current branch, no branch, nearest branches, waiting for a position, moved. */
    public final Subject2<Object> currentBranchRelay = Subject2.create();
    public final Subject2<Object> noBranchRelay = Subject2.create();
    public final Subject2<Object> nearestBranchesRelay = Subject2.create();
    public final Subject2<Object> loadingRelay = Subject2.create();
    public final Subject2<Object> locationRelay = Subject2.create();

    private final Context context;
    private final AppPreferences preferences;
    private final Logger logger;

    /** Results of the last searches by position, so a screen coming back needs no new request. */
    private final Map<String, ArrayList<DataBranchInformation>> searchCache = new HashMap<>();
    private Subscription locationSubscription;

    public BranchRepository(Context context, AppPreferences preferences, Logger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = preferences;
        this.logger = logger;
        refresh();
    }

    // region Preferred branch

    /** The preferred branch id, or "" when none is set. */
    public String getPreferredBranchId() {
        String id = preferences.getMyBranchId(context);
        return id == null ? "" : id;
    }

    /** Same as {@link #getPreferredBranchId()}. */
    @Override
    public String getBranchId() {
        return getPreferredBranchId();
    }

    /** Same as {@link #getPreferredBranchId()}. */
    public String getCurrentBranchId() {
        return getPreferredBranchId();
    }

    /** The branch prices and stock are asked for: the preferred branch's id. */
    public String getAccountId() {
        return getPreferredBranchId();
    }

    public boolean isPreferredBranchSet() {
        String id = getPreferredBranchId();
        return !id.isEmpty() && !"-1".equals(id) && !"null".equals(id);
    }

    public boolean hasPreferredBranch() {
        return isPreferredBranchSet();
    }

    public boolean hasBranch() {
        return isPreferredBranchSet();
    }

    public boolean hasActiveBranch() {
        return isPreferredBranchSet();
    }

    /** Whether branch-dependent requests can run: a preferred branch is set. */
    public boolean isReady() {
        return isPreferredBranchSet();
    }

    /**
     * The preferred branch as saved, or one built from the saved id and position when only those
     * are known; null when no branch is set.
     */
    public DataBranchInformation getPreferredBranch() {
        if (!isPreferredBranchSet()) {
            return null;
        }
        DataBranchInformation branch = preferences.getMyBranch(context);
        String id = getPreferredBranchId();
        if (branch == null || !(id.equals(branch.branchId) || id.equals(branch.id))) {
            Map<String, Object> saved = preferences.getMyBranchLocationMap(context);
            branch = new DataBranchInformation();
            branch.branchId = id;
            branch.id = id;
            branch.name = preferences.getMyBranchName(context);
            branch.branchName = branch.name;
            branch.latitude = asDouble(saved.get(KEY_LATITUDE));
            branch.longitude = asDouble(saved.get(KEY_LONGITUDE));
        }
        return prepareBranch(branch);
    }

    public DataBranchInformation getBranch() {
        return getPreferredBranch();
    }

    @Override
    public DataBranchInformation getBranchInformation() {
        return getPreferredBranch();
    }

    public DataBranchInformation getCurrentBranch() {
        return getPreferredBranch();
    }

    /** Last known latitude of the user, 0 when unknown. */
    @Override
    public double getLatitude() {
        return latitude;
    }

    /** Last known longitude of the user, 0 when unknown. */
    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * A distance in miles: the given one in metres (as Location.distanceTo measures it) converted;
     * without one, the distance from the user's last known position to the preferred branch, or 0
     * when either is unknown.
     */
    @Override
    public double distanceTo(Float other) {
        if (other != null) {
            return other / METRES_PER_MILE;
        }
        DataBranchInformation branch = getPreferredBranch();
        if (branch == null || (latitude == 0.0 && longitude == 0.0)
                || (branch.latitude == 0.0 && branch.longitude == 0.0)) {
            return 0.0;
        }
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, branch.latitude, branch.longitude, result);
        return result[0] / METRES_PER_MILE;
    }

    /** The preferred branch's display name, or "" without one. */
    public String getBranchName() {
        String name = preferences.getMyBranchName(context);
        if (name == null || name.isEmpty()) {
            DataBranchInformation branch = getPreferredBranch();
            name = branch == null ? null : (branch.branchName != null ? branch.branchName : branch.name);
        }
        return name == null ? "" : name;
    }

    /** The saved preferred-branch values: my_branch_id, my_branch_REGION, my_branch_lat/lon. */
    public Map<String, Object> getBranchInfo() {
        return preferences.getMyBranchLocationMap(context);
    }

    public Map<String, Object> getPreferences() {
        return getBranchInfo();
    }

    public Map<String, Object> getSettings() {
        return getBranchInfo();
    }

    /** Saves the branch as the preferred one: its id, region, position, name and data. */
    public void saveBranchInfo(DataBranchInformation branch) {
        if (branch == null) {
            return;
        }
        DataBranchInformation prepared = prepareBranch(branch);
        String id = prepared.branchId != null ? prepared.branchId : prepared.id;
        Object region = getBranchInfo().get(KEY_REGION);
        String regionCode = prepared.marketCode != null ? prepared.marketCode : (region == null ? "" : region.toString());
        preferences.saveMyBranchLocation(context, id, regionCode, prepared.latitude, prepared.longitude);
        preferences.setMyBranchName(context, prepared.branchName != null ? prepared.branchName : prepared.name);
        preferences.saveMyBranch(context, prepared);
        preferences.setMyBranch(context, true);
    }

    /** Makes the branch the preferred one and tells screens to reload. */
    public void setSelectedBranch(DataBranchInformation branch) {
        saveBranchInfo(branch);
        searchCache.clear();
        refreshRequests.onNext(true);
    }

    /** Same as {@link #setSelectedBranch}. */
    public void saveSelectedBranch(DataBranchInformation branch) {
        setSelectedBranch(branch);
    }

    /** Forgets the preferred branch. */
    public void clearBranch() {
        preferences.saveMyBranchIdAndRegion(context, "", "");
        preferences.setMyBranchName(context, null);
        preferences.saveMyBranch(context, null);
        preferences.setMyBranch(context, false);
    }

    /**
     * Whether warranty claims at the preferred branch need an approval: they do when the branch
     * lists an approval (secondary) phone.
     */
    public boolean isApprovalRequired() {
        DataBranchInformation branch = getPreferredBranch();
        return branch != null && branch.secondaryPhone != null && !branch.secondaryPhone.trim().isEmpty();
    }

    /** Whom to call for an approval: the branch's approval phone, or its main phone. */
    public String getApprovalContact() {
        DataBranchInformation branch = getPreferredBranch();
        if (branch == null) {
            return "";
        }
        if (branch.secondaryPhone != null && !branch.secondaryPhone.trim().isEmpty()) {
            return branch.secondaryPhone.trim();
        }
        return branch.phone == null ? "" : branch.phone;
    }

    /**
     * Whether the signed-in customer's account is still pending: signed in, but no customer
     * information has arrived yet.
     */
    public boolean isAccountPending() {
        boolean authenticated;
        try {
            authenticated = ServiceLocator.get(UserAuthenticatedUseCase.class).value();
        } catch (RuntimeException notRegistered) {
            authenticated = preferences.isAuthenticated(context);
        }
        return authenticated && preferences.getCustomerInfo(context) == null;
    }

    /** Re-reads the account values kept in the preferences. */
    public void refresh() {
        accountNumber = preferences.getCustomerAccountNumber(context);
        accountCount = preferences.getCustomerAccountCount(context);
    }

    /** Drops the cached search results. */
    public void clearCache() {
        searchCache.clear();
    }

    // endregion

    // region Preparing branches

    /**
     * Fills the fields screens rely on: both ids, both names and an address (empty when the
     * answer had none).
     */
    public DataBranchInformation prepareBranch(DataBranchInformation branch) {
        if (branch == null) {
            return null;
        }
        if (branch.id == null) {
            branch.id = branch.branchId;
        }
        if (branch.branchId == null) {
            branch.branchId = branch.id;
        }
        if (branch.name == null) {
            branch.name = branch.branchName;
        }
        if (branch.branchName == null) {
            branch.branchName = branch.name;
        }
        if (branch.address == null) {
            branch.address = new DataBranchInformation.BranchAddress();
        }
        return branch;
    }

    /**
     * The repository's version of a fetched branch: prepared, and saved again when it is the
     * preferred branch, so the stored copy stays current.
     */
    public DataBranchInformation updateBranch(DataBranchInformation branch) {
        DataBranchInformation prepared = prepareBranch(branch);
        if (prepared != null && prepared.branchId != null && prepared.branchId.equals(getPreferredBranchId())) {
            saveBranchInfo(prepared);
        }
        return prepared;
    }

    /** Same as {@link #updateBranch}. */
    public DataBranchInformation resolveBranch(DataBranchInformation branch) {
        return updateBranch(branch);
    }

    /** The branches prepared, without empty entries, nearest first (unknown distances last). */
    public ArrayList<DataBranchInformation> prepareBranchList(ArrayList<DataBranchInformation> branches) {
        ArrayList<DataBranchInformation> prepared = new ArrayList<>();
        if (branches == null) {
            return prepared;
        }
        for (DataBranchInformation branch : branches) {
            if (branch != null) {
                prepared.add(prepareBranch(branch));
            }
        }
        Collections.sort(prepared, new Comparator<DataBranchInformation>() {
            @Override
            public int compare(DataBranchInformation a, DataBranchInformation b) {
                double da = a.distance == null ? Double.MAX_VALUE : a.distance;
                double db = b.distance == null ? Double.MAX_VALUE : b.distance;
                return Double.compare(da, db);
            }
        });
        return prepared;
    }

    /**
     * The branches to pin on a map: prepared, without the preferred branch (it is pinned on its
     * own) and without branches that have no position.
     */
    public ArrayList<DataBranchInformation> filterBranches(ArrayList<DataBranchInformation> branches) {
        String preferredId = getPreferredBranchId();
        ArrayList<DataBranchInformation> filtered = new ArrayList<>();
        for (DataBranchInformation branch : prepareBranchList(branches)) {
            boolean preferred = !preferredId.isEmpty() && preferredId.equals(branch.branchId);
            boolean positioned = branch.latitude != 0.0 || branch.longitude != 0.0;
            if (!preferred && positioned) {
                filtered.add(branch);
            }
        }
        return filtered;
    }

    /**
     * A one-line description of the branch for its details screen: its number and, when known,
     * its distance from the search point, for example "Branch 0123 - 4.2 mi".
     */
    public String describeBranch(DataBranchInformation branch) {
        if (branch == null) {
            return "";
        }
        String number = branch.branchCode != null ? branch.branchCode
                : (branch.branchId != null ? branch.branchId : branch.id);
        StringBuilder text = new StringBuilder("Branch ").append(number == null ? "" : number);
        if (branch.distance != null) {
            text.append(String.format(Locale.getDefault(), " - %.1f mi", branch.distance));
        }
        return text.toString();
    }

    /**
     * The opening hours of the branch on a day (a Calendar.DAY_OF_WEEK value, Sunday = 1), in the
     * device's 12- or 24-hour format, for example "7:00 AM - 5:00 PM"; "Closed" when the branch
     * lists no hours for the day. With abbreviated, full hours drop their minutes ("7 AM - 5 PM").
     *
     * @throws ParseException when the branch lists a time that is not "HH:mm"
     */
    public String getHoursForDay(Context context, int dayOfWeek, DataBranchInformation branch, boolean abbreviated)
            throws ParseException {
        if (branch == null || branch.hours == null) {
            return context.getString(com.es.CEdev.R.string.closed);
        }
        for (DataBranchInformation.BranchHours hours : branch.hours) {
            if (hours != null && hours.day == dayOfWeek && hours.open != null && hours.close != null) {
                return formatTime(context, hours.open, abbreviated) + " - " + formatTime(context, hours.close, abbreviated);
            }
        }
        return context.getString(com.es.CEdev.R.string.closed);
    }

    private static String formatTime(Context context, String time, boolean abbreviated) throws ParseException {
        Date parsed = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
        boolean fullHour = time.endsWith(":00");
        String pattern;
        if (DateFormat.is24HourFormat(context)) {
            pattern = "H:mm";
        } else {
            pattern = (abbreviated && fullHour) ? "h a" : "h:mm a";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    // endregion

    // region Lookups

    /** Onboarding: the branch nearest to the position, on branchInfoSubject. */
    public void fetchBranchByCoordinates(double lat, double lon) {
        loadBranchByLocation(lat, lon, null, null);
    }

    /**
     * Onboarding: the branch nearest to the position within a division and brand (either may be
     * null), on branchInfoSubject; no branch or a failure goes to branchErrorSubject.
     */
    public void loadBranchByLocation(double lat, double lon, String division, String brand) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("limit", 1);
        if (division != null) {
            options.put("division", division);
        }
        if (brand != null) {
            options.put("brand", brand);
        }
        run(api().getNearbyBranches(lat, lon, options)).subscribe(
                info -> {
                    ArrayList<DataBranchInformation> branches = prepareBranchList(branchesOf(info));
                    if (branches.isEmpty()) {
                        branchErrorSubject.onNext(new IllegalStateException("No branch near " + lat + ", " + lon));
                    } else {
                        branchInfoSubject.onNext(branches.get(0));
                    }
                },
                error -> {
                    logger.log(TAG, 'e', "loadBranchByLocation failed: " + error.getMessage());
                    branchErrorSubject.onNext(error);
                });
    }

    /** Branch card: the branch with this id on currentBranchRelay, or noBranchRelay. */
    public void fetchCurrentBranch(String branchId, double lat, double lon) {
        watchLocation();
        if (branchId == null || branchId.isEmpty() || "-1".equals(branchId)) {
            noBranchRelay.onNext(true);
            return;
        }
        run(api().getBranches(branchId, lat, lon)).subscribe(
                info -> {
                    DataBranchInformation branch = find(branchesOf(info), branchId);
                    if (branch == null) {
                        noBranchRelay.onNext(true);
                    } else {
                        currentBranchRelay.onNext(updateBranch(branch));
                    }
                },
                error -> {
                    logger.log(TAG, 'e', "fetchCurrentBranch failed: " + error.getMessage());
                    noBranchRelay.onNext(error);
                });
    }

    /**
     * Branch card: up to limit branches nearest to the position, on nearestBranchesRelay. Without
     * a position (0, 0) loadingRelay tells the card to wait for one.
     */
    public void findNearestBranches(double lat, double lon, int limit) {
        watchLocation();
        if (lat == 0.0 && lon == 0.0) {
            loadingRelay.onNext(true);
            return;
        }
        HashMap<String, Object> options = new HashMap<>();
        options.put("limit", limit);
        run(api().getNearbyBranches(lat, lon, options)).subscribe(
                info -> {
                    ArrayList<DataBranchInformation> branches = prepareBranchList(branchesOf(info));
                    ArrayList<DataBranchInformation> nearest = new ArrayList<>(
                            branches.subList(0, Math.min(Math.max(limit, 0), branches.size())));
                    nearestBranchesRelay.onNext(nearest);
                },
                error -> {
                    logger.log(TAG, 'e', "findNearestBranches failed: " + error.getMessage());
                    nearestBranchesRelay.onNext(new ArrayList<DataBranchInformation>());
                });
    }

    /**
     * Branch lookup: the preferred branch as the back end knows it, with its distance from the
     * position, on preferredBranchSuccess; a failure sends its message on preferredBranchFailure.
     */
    public void fetchPreferredBranch(String branchId, double lat, double lon) {
        run(api().getBranches(branchId, lat, lon)).subscribe(
                info -> {
                    DataBranchInformation branch = find(branchesOf(info), branchId);
                    if (branch == null) {
                        preferredBranchFailure.onNext("Branch " + branchId + " was not found");
                    } else {
                        preferredBranchSuccess.onNext(branch);
                    }
                },
                error -> {
                    logger.log(TAG, 'e', "fetchPreferredBranch failed: " + error.getMessage());
                    preferredBranchFailure.onNext(String.valueOf(error.getMessage()));
                });
    }

    /**
     * Branch lookup: the branches within radius of the position, on lookupSuccess; a failure
     * sends the Exception on lookupFailure. Results are cached until {@link #clearCache()}.
     */
    public void searchBranches(double lat, double lon, int radius) {
        final String key = String.format(Locale.ROOT, "%.5f,%.5f,%d", lat, lon, radius);
        ArrayList<DataBranchInformation> cached = searchCache.get(key);
        if (cached != null) {
            lookupSuccess.onNext(new ArrayList<>(cached));
            return;
        }
        HashMap<String, Object> options = new HashMap<>();
        options.put("radius", radius);
        run(api().getNearbyBranches(lat, lon, options)).subscribe(
                info -> {
                    ArrayList<DataBranchInformation> branches = prepareBranchList(branchesOf(info));
                    searchCache.put(key, branches);
                    lookupSuccess.onNext(new ArrayList<>(branches));
                },
                error -> {
                    logger.log(TAG, 'e', "searchBranches failed: " + error.getMessage());
                    lookupFailure.onNext(asException(error));
                });
    }

    /**
     * The branches within radius of the position, as one result for the use cases; unlike
     * {@link #searchBranches} nothing is emitted on the subjects and nothing is cached.
     */
    @Override
    public Single<BranchInfo> getNearbyBranches(double latitude, double longitude, int radius) {
        return Single.create(emitter -> {
            HashMap<String, Object> options = new HashMap<>();
            options.put("radius", radius);
            Subscription request = api().getNearbyBranches(latitude, longitude, options)
                    .subscribeOn(IoScheduler.io())
                    .subscribe(emitter::onSuccess, emitter::onError);
            emitter.setCancellable(request::unsubscribe);
        });
    }

    /** Branch details: the branch with this id, on branchLookupSuccess or branchLookupFailure. */
    public void lookupBranch(String branchId) {
        lookupBranchNear(branchId, 0.0, 0.0);
    }

    /** Like {@link #lookupBranch}, with the distance from the position filled in. */
    public void lookupBranchNear(String branchId, double lat, double lon) {
        run(api().getBranches(branchId, lat, lon)).subscribe(
                info -> {
                    DataBranchInformation branch = find(branchesOf(info), branchId);
                    if (branch == null) {
                        branchLookupFailure.onNext(new IllegalStateException("Branch " + branchId + " was not found"));
                    } else {
                        branchLookupSuccess.onNext(prepareBranch(branch));
                    }
                },
                error -> {
                    logger.log(TAG, 'e', "lookupBranch failed: " + error.getMessage());
                    branchLookupFailure.onNext(asException(error));
                });
    }

    // endregion

    // region Maps

    /**
     * URL of a static map image centred on the position, with a pin when marker is set. The image
     * comes from the app's back end; width and height are the view's pixel size, swapped to the
     * longer side first in landscape.
     */
    public String buildStaticMapUrl(double lat, double lon, String address, String city, String state,
                                    String zip, int width, int height, int orientation, boolean marker) {
        int w = Math.max(width, 1);
        int h = Math.max(height, 1);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && h > w) {
            int swap = w;
            w = h;
            h = swap;
        }
        String center = String.format(Locale.ROOT, "%.6f,%.6f", lat, lon);
        Uri.Builder builder = Uri.parse(AppConstants.BASE_URL + "/api/v1/maps/static").buildUpon()
                .appendQueryParameter("center", center)
                .appendQueryParameter("size", w + "x" + h)
                .appendQueryParameter("zoom", "15");
        if (marker) {
            builder.appendQueryParameter("markers", center);
        }
        StringBuilder label = new StringBuilder();
        for (String part : new String[]{address, city, state, zip}) {
            if (part != null && !part.trim().isEmpty()) {
                if (label.length() > 0) {
                    label.append(", ");
                }
                label.append(part.trim());
            }
        }
        if (label.length() > 0) {
            builder.appendQueryParameter("label", label.toString());
        }
        return builder.build().toString();
    }

    /** Static map URL for a branch, from its position and address. */
    public String getMapUrl(DataBranchInformation branch, int width, int height, int orientation, boolean marker) {
        DataBranchInformation.BranchAddress address = branch.address;
        return buildStaticMapUrl(branch.latitude, branch.longitude,
                address == null ? null : address.getAddressLine1(),
                address == null ? null : address.getCity(),
                address == null ? null : address.getStateCode(),
                address == null ? null : address.getPostalCode(),
                width, height, orientation, marker);
    }

    // endregion

    // region Helpers

    private BranchApi api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return RetrofitFactory.create(BranchApi.class, AppConstants.BASE_URL, client);
    }

    private static <T> Observable<T> run(Observable<T> request) {
        return request.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread());
    }

    private static ArrayList<DataBranchInformation> branchesOf(BranchInfo info) {
        ArrayList<DataBranchInformation> branches = new ArrayList<>();
        if (info != null && info.data != null) {
            branches.addAll(info.data);
        }
        return branches;
    }

    private DataBranchInformation find(List<DataBranchInformation> branches, String branchId) {
        for (DataBranchInformation branch : branches) {
            if (branch != null && branchId != null
                    && (branchId.equals(branch.branchId) || branchId.equals(branch.id)
                    || branchId.equals(branch.branchCode))) {
                return prepareBranch(branch);
            }
        }
        return null;
    }

    private static Exception asException(Throwable error) {
        return (error instanceof Exception) ? (Exception) error : new Exception(error);
    }

    private static double asDouble(Object value) {
        return (value instanceof Number) ? ((Number) value).doubleValue() : 0.0;
    }

    /**
     * Follows the location provider once: each new position is kept and announced on
     * locationRelay, so the branch card can reload after a move.
     */
    private void watchLocation() {
        if (locationSubscription != null) {
            return;
        }
        try {
            LocationProvider provider = ServiceLocator.get(LocationProvider.class);
            locationSubscription = provider.locationSubject.subscribe((Location location) -> {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    locationRelay.onNext(location);
                }
            });
        } catch (RuntimeException noProvider) {
            logger.log(TAG, 'w', "No location provider: " + noProvider.getMessage());
        }
    }

    // endregion
}
