package app.contractor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.WarrantyApi;
import app.contractor.web.HttpErrors;
import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import app.settings.AppSettings;
import app.usecase.UserAuthenticatedUseCase;
import auth.ClaimRequest;
import auth.SavedCredentials;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyDefectCode;
import config.AppConstants;
import data.EmailContent;
import features.FeatureFlags;
import logging.Logger;
import network.RetrofitFactory;
import okhttp3.OkHttpClient;
import preferences.AppPreferences;
import retrofit2.HttpException;
import rx.Observable;
import schedulers.IoScheduler;
import schedulers.MainScheduler;
import subjects.Subject2;
import types.AliasKey;

/**
 * Warranty claims: the claims kept on the device (drafts and copies of sent claims) and the claims
 * service behind {@link WarrantyApi} (Service Bench). Results are emitted on the subjects below;
 * screens subscribe before they start a request. Requests to the service carry the Service Bench
 * token saved on the claims settings screen.
 */
public class ClaimRepository {

    private static final String TAG = "ClaimRepository";
    private static final String LOCAL_CLAIMS_FILE = "warrantyClaims";
    private static final String LOCAL_CLAIMS_KEY = "claims";
    private static final String CLAIMS_MODULE = "Warranty_Claims";

    /** The error body of a failed claims call. */
    public static class ErrorResponse extends errors.ErrorResponse {
    }

    /** A claim was created on the service: the Claim with its new id, or the failure message. */
    public final Subject2<Object> claimCreated = Subject2.create();
    public final Subject2<Object> claimCreateError = Subject2.create();

    /** A claim was updated on the service: its id as text, or the failure message. */
    public final Subject2<String> claimIdSuccess = Subject2.create();
    public final Subject2<Object> claimIdError = Subject2.create();

    /** A claim was fetched by its number: the Claim, or the Throwable. */
    public final Subject2<Object> claimSuccess = Subject2.create();
    public final Subject2<Object> claimFailure = Subject2.create();

    /** A claim was imported with a transfer code: the ClaimModelData, or the failure message. */
    public final Subject2<Object> claimsObservable = Subject2.create();
    public final Subject2<Object> errorObservable = Subject2.create();

    /** The user's claims on the service: the ClaimsModelData, or the Throwable. */
    public final Subject2<Object> claimsLoaded = Subject2.create();
    public final Subject2<Object> remoteClaims = claimsLoaded;
    public final Subject2<Object> claimsError = Subject2.create();

    /** Defect codes of a part: the list of WarrantyDefectCodeData, or the Throwable. */
    public final Subject2<Object> defectCodesSubject = Subject2.create();
    public final Subject2<Object> defectCodesErrorSubject = Subject2.create();

    /** The email for a claim: the EmailContent, or the failure message. */
    public final Subject2<Object> emailSubject = Subject2.create();
    public final Subject2<Object> emailErrorSubject = Subject2.create();

    /**
     * A claim was submitted: the SubmitClaimResult; a claim the service refused as invalid goes
     * to validationResults, another failure's error body to loadResults. A Service Bench sign-in
     * made with an account number (the settings screen) also answers here, with the token.
     */
    @SuppressWarnings("rawtypes")
    public final Subject2 submitResults = Subject2.create();
    public final Subject2<Object> submitErrors = Subject2.create();
    public final Subject2<Object> validationResults = Subject2.create();
    public final Subject2<ErrorResponse> loadResults = Subject2.create();

    /** A Service Bench sign-in: the new token as text, or the Throwable. */
    public final Subject2<Object> tokenReady = Subject2.create();
    public final Subject2<Object> tokenError = Subject2.create();

    private final Context context;
    private final AppPreferences preferences;
    private final Logger logger;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean claimsLoading;

    public ClaimRepository(Context context, AppPreferences preferences, Logger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = preferences;
        this.logger = logger;
    }

    // region Access

    /** The saved Service Bench token, decrypted; "" when none is saved. */
    public String getToken() {
        SavedCredentials saved = preferences.getServiceBenchCredentials(context);
        if (saved == null || saved.credential == null) {
            return "";
        }
        String token = Utility.decryptEntry(saved.credential, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
        return token == null ? "" : token;
    }

    /** Whether Service Bench credentials with a token are saved, so claims can be sent. */
    public boolean isAuthenticated() {
        return !getToken().isEmpty();
    }

    public boolean hasAccess() {
        return isAuthenticated();
    }

    public boolean hasClaimAccess() {
        return isAuthenticated();
    }

    /** The claims-settings reminder is hidden once credentials are saved. */
    public boolean isClaimsHidden() {
        return isAuthenticated();
    }

    /** Claims are offered to signed-in users unless the claims module is switched off. */
    public boolean isClaimsEnabled() {
        FeatureFlags.Flag flag = preferences.getFeatureFlags(context).find(CLAIMS_MODULE);
        if (flag != null && !flag.enabled) {
            return false;
        }
        try {
            return ServiceLocator.get(UserAuthenticatedUseCase.class).value();
        } catch (RuntimeException notRegistered) {
            return preferences.isAuthenticated(context);
        }
    }

    /** Whether the user's claims are being loaded from the service. */
    public boolean isClaimsLoading() {
        return claimsLoading;
    }

    /** The manufacturers claims are filed with. */
    public List<String> getManufacturer() {
        List<String> manufacturers = new ArrayList<>();
        manufacturers.add(AppSettings.carrierPair.first);
        return manufacturers;
    }

    /** A new reference number for a claim, for example "CA2403151230457". */
    public String generateReferenceNumber() {
        String stamp = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        return "CA" + stamp + random.nextInt(10);
    }

    // endregion

    // region Claims on the device

    /** The claims kept on the device, newest first. */
    public synchronized List<Claim> getLocalClaims() {
        String json = localStore().getString(LOCAL_CLAIMS_KEY, null);
        List<Claim> claims = null;
        if (json != null) {
            try {
                claims = gson.fromJson(json, new TypeToken<List<Claim>>() { }.getType());
            } catch (RuntimeException unreadable) {
                logger.log(TAG, 'e', "Unreadable local claims: " + unreadable.getMessage(), true);
            }
        }
        return claims == null ? new ArrayList<>() : claims;
    }

    /** Keeps the claim on the device, replacing the copy with the same local key. */
    public synchronized void syncClaim(Claim claim) {
        if (claim == null) {
            return;
        }
        List<Claim> claims = getLocalClaims();
        if (claim.idPrimaryKey == null) {
            long next = 1;
            for (Claim stored : claims) {
                if (stored.idPrimaryKey != null && stored.idPrimaryKey >= next) {
                    next = stored.idPrimaryKey + 1;
                }
            }
            claim.idPrimaryKey = next;
        }
        removeByKey(claims, claim.idPrimaryKey);
        claims.add(0, claim);
        writeLocalClaims(claims);
    }

    /** Saves the claim on the device. */
    public void saveClaim(Claim claim) {
        syncClaim(claim);
    }

    /** Stores the claim again after the service gave it an id. */
    public void refreshClaim(Claim claim) {
        syncClaim(claim);
    }

    /** Removes the claim from the device. */
    public synchronized void delete(Claim claim) {
        if (claim == null) {
            return;
        }
        List<Claim> claims = getLocalClaims();
        if (claim.idPrimaryKey != null) {
            removeByKey(claims, claim.idPrimaryKey);
        } else if (claim.claimId != null) {
            for (int i = claims.size() - 1; i >= 0; i--) {
                if (claim.claimId.equals(claims.get(i).claimId)) {
                    claims.remove(i);
                }
            }
        }
        writeLocalClaims(claims);
    }

    /**
     * Prepares the email for a claim kept on the device (claimId is its service id or its local
     * key): subject and HTML body with the claim's details, on emailSubject.
     */
    public void sendEmail(String claimId) {
        Claim found = null;
        for (Claim claim : getLocalClaims()) {
            boolean byService = claim.claimId != null && String.valueOf(claim.claimId).equals(claimId);
            boolean byKey = claim.idPrimaryKey != null && String.valueOf(claim.idPrimaryKey).equals(claimId);
            if (byService || byKey) {
                found = claim;
                break;
            }
        }
        if (found == null) {
            emailErrorSubject.onNext("Claim " + claimId + " was not found on this device");
            return;
        }
        EmailContent content = new EmailContent();
        content.subject = "Warranty claim " + found.generalDetails.referenceNumber;
        content.body = emailBody(found);
        emailSubject.onNext(content);
    }

    private static String emailBody(Claim claim) {
        StringBuilder body = new StringBuilder();
        row(body, "Reference number", claim.generalDetails.referenceNumber);
        if (claim.claimDetails != null) {
            row(body, "Claim number", claim.claimDetails.claimNum);
            row(body, "Status", claim.claimDetails.status);
        }
        row(body, "Model number", claim.unitDetails.modelNumber);
        row(body, "Serial number", claim.unitDetails.serialNumber);
        row(body, "Install date", claim.unitDetails.installDate);
        row(body, "Customer", (claim.customerDetails.firstName + " " + claim.customerDetails.lastName).trim());
        row(body, "Complaint", claim.generalDetails.customerComplaint);
        for (Claim.ClaimPartsDetails part : claim.partsDetailsList) {
            row(body, "Failed part", part.failedItemMpn);
            row(body, "Replacement part", part.replacementPartMpn);
        }
        row(body, "Service explanation", claim.serviceDetails.serviceExplanation);
        return body.toString();
    }

    private static void row(StringBuilder body, String label, String value) {
        if (value != null && !value.isEmpty()) {
            body.append("<b>").append(TextUtils.htmlEncode(label)).append(":</b> ")
                    .append(TextUtils.htmlEncode(value)).append("<br>");
        }
    }

    // endregion

    // region Claims service

    /** Loads the user's claims from the service, on claimsLoaded or claimsError. */
    public void requestClaims(List<String> manufacturers) {
        claimsLoading = true;
        run(api().getUserClaims(manufacturers, userEmail())).subscribe(
                result -> {
                    claimsLoading = false;
                    claimsLoaded.onNext(result);
                },
                error -> {
                    claimsLoading = false;
                    logger.log(TAG, 'e', "getUserClaims failed: " + error.getMessage());
                    claimsError.onNext(error);
                });
    }

    /** Imports a claim with its transfer code, on claimsObservable or errorObservable. */
    public void fetchClaim(String transferCode) {
        run(api().importClaim(transferCode)).subscribe(
                claimsObservable::onNext,
                error -> errorObservable.onNext(errorText(error)));
    }

    /** Fetches a sent claim by its number, on claimSuccess or claimFailure. */
    public void fetchClaim(String token, String claimNumber) {
        run(api().getClaim(token, claimNumber, claimNumber, getManufacturer(), userEmail())).subscribe(
                details -> {
                    Claim claim = details == null ? null : details.data;
                    if (claim == null) {
                        claimFailure.onNext(new IllegalStateException("Claim " + claimNumber + " has no data"));
                    } else {
                        claimSuccess.onNext(claim);
                    }
                },
                claimFailure::onNext);
    }

    /** Creates the claim on the service, on claimCreated or claimCreateError. */
    public void createClaim(ClaimBodyPostModel postModel) {
        prepare(postModel);
        run(api().saveClaim(postModel)).subscribe(
                result -> {
                    Claim created = result == null ? null : result.data;
                    if (created == null || created.claimId == null) {
                        claimCreateError.onNext("The claim could not be saved");
                    } else {
                        claimCreated.onNext(created);
                    }
                },
                error -> claimCreateError.onNext(errorText(error)));
    }

    /** Updates the claim on the service, on claimIdSuccess or claimIdError. */
    public void updateClaim(ClaimBodyPostModel postModel) {
        prepare(postModel);
        final Integer id = postModel.claim.claimId;
        run(api().updateUserClaim(postModel, id)).subscribe(
                result -> {
                    Integer savedId = (result != null && result.claimModel != null && result.claimModel.claimId != null)
                            ? result.claimModel.claimId : id;
                    claimIdSuccess.onNext(String.valueOf(savedId));
                },
                error -> claimIdError.onNext(errorText(error)));
    }

    /** Loads the defect codes of a part, on defectCodesSubject or defectCodesErrorSubject. */
    public void loadDefectCodes(String itemMpn) {
        run(api().getDefectCodes(getManufacturer(), Collections.singletonList(itemMpn))).subscribe(
                (WarrantyDefectCode codes) -> {
                    if (codes == null || codes.data == null || codes.data.isEmpty()) {
                        defectCodesErrorSubject.onNext(new IllegalStateException("No defect codes for " + itemMpn));
                    } else {
                        defectCodesSubject.onNext(codes.data);
                    }
                },
                defectCodesErrorSubject::onNext);
    }

    /**
     * Submits the claim with the Service Bench token. The result (Approved, Rejected or
     * Incomplete with its reasons) goes to submitResults; a claim the service refuses as invalid
     * (422) to validationResults; another failure's error body to loadResults.
     */
    @SuppressWarnings("unchecked")
    public void submitClaim(String token, ClaimBodyPostModel postModel) {
        prepare(postModel);
        run(api().submitClaim(token, postModel)).subscribe(
                (SubmitClaimResult result) -> submitResults.onNext(result),
                error -> {
                    logger.log(TAG, 'e', "submitClaim failed: " + error.getMessage(), true);
                    if (error instanceof HttpException && ((HttpException) error).code() == 422) {
                        validationResults.onNext(error);
                    } else {
                        loadResults.onNext(errorBody(error));
                    }
                });
    }

    /**
     * Signs in to Service Bench. The token goes to tokenReady (or the failure to tokenError); a
     * sign-in with an account number, as the settings screen makes, answers on submitResults and
     * submitErrors as well.
     */
    @SuppressWarnings("unchecked")
    public void submitClaim(ClaimRequest request) {
        final boolean fromSettings = request != null && !TextUtils.isEmpty(request.accountNumber);
        run(api().authenticate(request)).subscribe(
                response -> {
                    String token = readToken(response);
                    if (token == null) {
                        IllegalStateException missing = new IllegalStateException("No token in the sign-in answer");
                        tokenError.onNext(missing);
                        if (fromSettings) {
                            submitErrors.onNext(missing);
                        }
                        return;
                    }
                    tokenReady.onNext(token);
                    if (fromSettings) {
                        submitResults.onNext(token);
                    }
                },
                error -> {
                    logger.log(TAG, 'e', "Service Bench sign-in failed: " + error.getMessage());
                    tokenError.onNext(error);
                    if (fromSettings) {
                        submitErrors.onNext(error);
                    }
                });
    }

    // endregion

    // region Helpers

    private WarrantyApi api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        return RetrofitFactory.create(WarrantyApi.class, AppConstants.warrantyBaseUrl, client);
    }

    private static <T> Observable<T> run(Observable<T> request) {
        return request.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread());
    }

    private void prepare(ClaimBodyPostModel postModel) {
        if (postModel.manufacturer == null || postModel.manufacturer.isEmpty()) {
            postModel.manufacturer = getManufacturer();
        }
        if (TextUtils.isEmpty(postModel.username)) {
            postModel.username = userEmail();
        }
    }

    private String userEmail() {
        SavedCredentials saved = preferences.getServiceBenchCredentials(context);
        return saved == null || saved.email == null ? "" : saved.email;
    }

    /** The token in a sign-in answer: "token" at the top or under "data". */
    private static String readToken(Object response) {
        if (!(response instanceof Map)) {
            return (response instanceof String && !((String) response).isEmpty()) ? (String) response : null;
        }
        Map<?, ?> map = (Map<?, ?>) response;
        Object token = map.get("token");
        if (token instanceof String && !((String) token).isEmpty()) {
            return (String) token;
        }
        return map.get("data") == null ? null : readToken(map.get("data"));
    }

    /** The message shown for a failure; HTTP failures name their status code. */
    private static String errorText(Throwable error) {
        if (error instanceof HttpException) {
            return ((HttpException) error).code() + " " + String.valueOf(error.getMessage());
        }
        return String.valueOf(error.getMessage());
    }

    /** The error body of an HTTP failure; other failures become a body with one error entry. */
    private ErrorResponse errorBody(Throwable error) {
        ErrorResponse response = new ErrorResponse();
        if (error instanceof retrofit2.adapter.rxjava.HttpException) {
            errors.ErrorResponse parsed =
                    HttpErrors.parseErrorResponse((retrofit2.adapter.rxjava.HttpException) error);
            if (parsed != null && parsed.errors != null) {
                response.errors = parsed.errors;
                return response;
            }
        }
        data.ErrorDetail detail = new data.ErrorDetail();
        detail.code = error instanceof HttpException ? String.valueOf(((HttpException) error).code()) : "";
        detail.errorCode = "";
        detail.message = String.valueOf(error.getMessage());
        response.errors = new ArrayList<>(Collections.singletonList(detail));
        return response;
    }

    private SharedPreferences localStore() {
        return context.getSharedPreferences(LOCAL_CLAIMS_FILE, Context.MODE_PRIVATE);
    }

    private void writeLocalClaims(List<Claim> claims) {
        localStore().edit().putString(LOCAL_CLAIMS_KEY, gson.toJson(claims)).apply();
    }

    private static void removeByKey(List<Claim> claims, Long key) {
        for (int i = claims.size() - 1; i >= 0; i--) {
            if (key.equals(claims.get(i).idPrimaryKey)) {
                claims.remove(i);
            }
        }
    }

    // endregion
}
