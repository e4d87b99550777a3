package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.contractor.BranchRepository;
import app.locator.ServiceLocator;

/**
 * The app-wide session of the contractor-assist user: where onboarding stands, whether
 * branch-dependent data (availability) can be shown, and the outcome of updating the user's info
 * on the back end, reported on {@link #userInfoUpdated} and {@link #userInfoUpdateFailed}.
 *
 * <p>{@link #RESULT} is the session search results are made under: the first (app-wide)
 * instance. Result rows carry it, which tells them apart from rows made without a session.
 */
public class UserSession {

    private static final String PREFERENCES = "contractorAssistProfile";
    private static final String KEY_ONBOARDING_STEP = "onboarding_step";

    /** The session search results are made under. */
    public static UserSession RESULT;

    /** The user's info was updated on the back end (the payload is the answer). */
    public final rx.subjects.PublishSubject<Object> userInfoUpdated = rx.subjects.PublishSubject.create();
    /** Updating the user's info failed (the payload is the Throwable). */
    public final rx.subjects.PublishSubject<Object> userInfoUpdateFailed = rx.subjects.PublishSubject.create();

    private final Context context;

    public UserSession(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (UserSession.class) {
            if (RESULT == null) {
                RESULT = this;
            }
        }
    }

    /** Records how far onboarding got (10 = completed). */
    public void setOnboardingStep(int step) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_ONBOARDING_STEP, step).apply();
    }

    /** Whether branch-dependent data such as availability can be shown: a branch is set. */
    public boolean isEnabled() {
        return ServiceLocator.get(BranchRepository.class).hasBranch();
    }
}
