package com.es.CEdev.framework;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.dalratro.data.DalratroSessionManager;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Ends the signed-in session (stored credentials are dropped and a guest session is set up) and
 * reports the outcome to the screens that observe it. Screens add it as a lifecycle observer; a
 * started log-out is never cancelled with a screen.
 */
public class AuthenticationViewModel implements DefaultLifecycleObserver {

    private final DalratroSessionManager sessionManager;
    private final MutableLiveData<Boolean> logOutComplete = new MutableLiveData<>();
    private final MutableLiveData<Throwable> logOutError = new MutableLiveData<>();

    public AuthenticationViewModel(DalratroSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Starts logging out on a background thread; the result arrives through
     * {@link #observeLogOutComplete()} or {@link #observeLogOutError()}.
     */
    public void logOut() {
        sessionManager.logOut()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> logOutComplete.postValue(true),
                        logOutError::postValue);
    }

    /** Emits true each time a log-out finished. */
    public LiveData<Boolean> observeLogOutComplete() {
        return logOutComplete;
    }

    /** Emits the cause each time a log-out failed. */
    public LiveData<Throwable> observeLogOutError() {
        return logOutError;
    }
}
