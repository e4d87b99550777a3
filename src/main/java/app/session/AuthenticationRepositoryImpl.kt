/*
 * Supplies the app's session tokens by choosing between an Auth0 access token, a Cognito user
 * converted to Auth0, and a guest token, and caches the results in local storage. getToken first
 * checks whether storage reports an Auth0 user, then whether it reports a Cognito user, and
 * otherwise falls back to a guest token. Every path then passes through the same blank-token check
 * and error handling. The storage object is shared state that login, getToken, getUserEmail and
 * logOut all read and change, so whatever one call saves or removes there decides which path the
 * next call takes.
 */
package app.session

import androidx.appcompat.app.AppCompatActivity
import app.contractor.ContractorAssistController
import app.dalratro.data.DalratroRepository
import app.dalratro.data.DalratroSessionManager
import app.dalratro.data.DalratroStorage
import app.extensions.toSingle3
import app.jwt.GetEmailFromJwtUseCase
import app.usecase.CachedRegionSource
import app.usecase.ContractorAssistIdSource
import app.usecase.EmailSetter
import app.usecase.TimeProvider
import auth.callback.Callback
import session.Credentials
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.authentication.storage.SecureCredentialsManager
import app.locator.ServiceLocator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import logging.CustomLoggingHandler
import logging.level.LogLevel
import rxkotlin.Singles
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.Callable

class AuthenticationRepositoryImpl(
    private val remotely: DalratroRepository,
    private val locally: DalratroStorage,
    private val auth0CredentialsManager: SecureCredentialsManager,
    private val logger: CustomLoggingHandler,
    private val conduitLogger: ContractorAssistController,
    private val getCurrentTimeInMillisUseCase: TimeProvider,
    private val getEmailFromJwtUseCase: GetEmailFromJwtUseCase,
): DalratroSessionManager {

    /**
     * These three are resolved through ServiceLocator lazily, and their value is only read in the
     * small getters further down, so nothing is resolved until a token, email or logout path first
     * needs it.
     */
    private val userEmailUseCase: Lazy<CachedRegionSource> = ServiceLocator.inject(CachedRegionSource::class.java)
    private val appIdUseCase: Lazy<ContractorAssistIdSource> = ServiceLocator.inject(ContractorAssistIdSource::class.java)
    private val saveUserEmailUseCase: Lazy<EmailSetter> = ServiceLocator.inject(EmailSetter::class.java)
    companion object {
        private val TAG = AuthenticationRepositoryImpl::class.java.simpleName
    }

    // Cognito methods
    private fun convertUserToAuth0(): Single<Credentials> =
        remotely.getPublicRsaKey()
            .flatMap { publicRsaKey ->
                locally.storePublicKey(publicRsaKey)
                val userEmailSingle = getUserEmailUseCase().invoke().toSingle3()
                val appIdSingle = getAppIdUseCase().invoke()
                val cognitoTokenSingle = getCognitoToken()

                // zip waits for all three values; if any one of them fails, the whole conversion
                // fails and only the doOnError log below runs.
                Singles.zip(userEmailSingle, appIdSingle, cognitoTokenSingle)
                    .flatMap { (email, appId, cognitoToken) ->
                    val encryptedJwt = locally.getEncryptedString(email, appId)
                    // A null encrypted string becomes an error Single instead of a remote call, so
                    // the login request is never sent without it.
                    encryptedJwt?.let {
                        remotely.getEncryptedCognitoPassword(
                            email,
                            appId,
                            encryptedJwt,
                            cognitoToken
                        ).flatMap {
                            val decryptedPassword = locally.decryptPassword(it)
                            decryptedPassword?.let {
                                remotely.loginUsingUserNameAndPassword(email, decryptedPassword)
                            } ?: Single.error(Throwable("There was an error decrypting the password"))
                        }
                    } ?: Single.error(Throwable("There was an error encrypting the cognito password request"))
                }
            }
            .doOnError { error ->
                logger.sendLog(CustomLoggingHandler.WARN, TAG, "convertUserToAuth0/onError Could not convert user to Auth0. ${error.message}")
            }

    // Auth0 methods
    private fun getAccessToken(): Single<String> =
        getAuth0Credentials()
            .map {
                it.accessToken
            }

    /**
     * Adapts the callback-based credentials manager to a Single: exactly one of onSuccess or
     * onFailure settles the emitter.
     */
    private fun getAuth0Credentials(): Single<Credentials> = Single.create { emitter ->
        try {
            auth0CredentialsManager.getCredentials(object : Callback<Credentials, CredentialsManagerException> {
                override fun onSuccess(result: Credentials) {
                    // Only a non-blank token is cached, along with its expiry in milliseconds,
                    // which cachedToken later compares against the current time.
                    if (result.accessToken.isNotBlank()) {
                        locally.storeAccessToken(result.accessToken, result.expiresAt.time)
                    }
                    emitter.onSuccess(result)
                }

                override fun onFailure(error: CredentialsManagerException) {
                    // Auth0 network failures are rethrown as ConnectException so that
                    // handleTokenError and startLogin treat them as network errors and keep the
                    // stored credentials instead of removing them.
                    if (error.cause is AuthenticationException
                        && (error.cause as AuthenticationException).isNetworkError) {
                        emitter.onError(ConnectException("Auth0 SDK network error. ${error.message}"))
                    } else {
                        emitter.onError(error)
                    }
                }

            })
        } catch (e: InterruptedException) {
            // Once the subscriber has disposed, the error can no longer be delivered, so it is
            // only logged.
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
            else {
                logger.sendLog(CustomLoggingHandler.WARN, TAG, "getAuth0Credentials/onException. ${e.message}")
            }
        }
    }

    private fun getCognitoToken() = locally.getCognitoToken()

    private fun fetchEmailFromIdToken(token: String) =
        getEmailFromJwtUseCase.invoke(token)

    private fun saveUserEmail(email: String) = getSaveUserEmailUseCase().setEmail(email)

    private fun logEmailError(e: Throwable) {
        logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getEmailFromIdToken/onError. There was an error getting email from id token. ${e.message}")
    }

    /**
     * For example, an exception whose cause has message "A" and whose cause's cause has message
     * "B" gives "A. B". With no cause at all, the exception's own message appears twice, as in "X.
     * X".
     */
    private fun getFullRootErrorMessage(e: Throwable): String {
        val message = e.cause?.message ?: e.message
        val nestedMessage = e.cause?.cause?.message ?: e.message
        return "$message. $nestedMessage"
    }

    private fun getAppIdUseCase() = appIdUseCase.value
    private fun getUserEmailUseCase() = userEmailUseCase.value

    /**
     * The cache lookup and the force flag are read when this method is called, not when the Single
     * is subscribed, which is why logOut defers the call.
     */
    private fun getGuestToken(): Single<String> {
        val cachedGuestToken = locally.getGuestToken(
            getCurrentTimeInMillisUseCase.invoke())
        val forceToGetFreshToken = locally.forceToGetFreshGuestToken()
        return if (!cachedGuestToken.isNullOrBlank() && !forceToGetFreshToken) {
            logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken/onSuccess. Retrieved cached guest token.")
            Single.just(cachedGuestToken)
        } else {
            if (forceToGetFreshToken) {
                // The force flag is cleared while the remote Single is being built, so it stays
                // false even if the remote fetch later fails.
                locally.storeForceToGetFreshGuestToken(false)
            }
            logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken. Trying to get guest token remotely.")
            remotely.getGuestToken()
                .doOnSuccess {
                    // The whole response is stored before it is mapped down to its token string.
                    locally.storeGuestToken(it)
                }
                .map {
                    it.token
                }
        }
    }

    /**
     * A blank cached value is turned into null so callers see it as missing. The miss is logged
     * only in the blank case, because a null value skips both blocks.
     */
    private fun getCachedGuestToken() =
        locally.getGuestToken(getCurrentTimeInMillisUseCase.invoke())
            ?.ifBlank {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken. Could not retrieve cached guest token.")
                null
            }
            ?.also {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getGuestToken/onSuccess. Retrieved cached guest token.")
            }

    private fun getIdToken() = getAuth0Credentials()
        .map {
            it.idToken
        }

    private fun getSaveUserEmailUseCase() = saveUserEmailUseCase.value

    private fun convertCognitoOrGetGuestToken(isCognitoUserAuthenticated: Boolean): Single<String> {
        return if (isCognitoUserAuthenticated) {
            // A converted Cognito user's credentials are saved locally before only the access
            // token is passed on, and failures are reported both locally and to the server.
            convertUserToAuth0()
                .doOnSuccess {
                    locally.saveCredentials(it)
                }
                .doOnError {
                    logger.sendLog(CustomLoggingHandler.ERROR, TAG, "Unable to convert Cognito user to Auth0. ${it.message}", true)
                    conduitLogger.sendLogToServer(LogLevel.error.toString(), TAG, "Unable to convert Cognito user to Auth0. ${it.message}")
                }
                .map {
                    it.accessToken
                }
        } else {
            getGuestToken()
                .doOnError {
                    logger.sendLog(CustomLoggingHandler.ERROR, TAG, "getGuestToken/onError. There was an error getting guest token. ${it.message}", true)
                    conduitLogger.sendLogToServer(LogLevel.error.toString(), TAG, "Unable to retrieve token - Type: Guest. ${it.message}")
                }
        }
    }

    private fun validateToken(token: String?): Single<String> =
        if (!token.isNullOrBlank()) {
            Single.just(token)
        } else {
            Single.error(Throwable("Token is null or blank"))
        }

    /**
     * Timeouts and connection failures keep the stored credentials. Any other error, including the
     * blank-token error from validateToken, removes them.
     */
    private fun handleTokenError(e: Throwable) {
        if (e is ConnectException || e is SocketTimeoutException) {
            // keep data
        } else {
            locally.removeCredentials()
        }
        logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getToken/onError. There was an error getting token. ${e.message}")
    }

    private fun handleAccessTokenError(e: Throwable) {
        val errorMessage = getFullRootErrorMessage(e)
        logger.sendLog(CustomLoggingHandler.ERROR, TAG, "getAccessToken/onError. $errorMessage", true)
        conduitLogger.sendLogToServer(LogLevel.error.toString(), TAG, "Unable to retrieve token - Type: Auth0. ${e.message}. $errorMessage")
    }

    /**
     * An existing Auth0 session reuses its stored credentials. Otherwise the interactive login
     * runs and its result is saved. Error handling here mirrors handleTokenError.
     */
    private fun startLogin(activity: AppCompatActivity, observer: SingleObserver<in Credentials>) {
        val credentialsSingle = if (locally.isAuth0UserAuthenticated) {
            getAuth0Credentials()
        } else {
            remotely.login(activity)
                .doOnSuccess {
                    locally.saveCredentials(it)
                }
        }
        credentialsSingle
            .doOnError { e ->
                if (e is ConnectException || e is SocketTimeoutException) {
                    // keep data
                } else {
                    locally.removeCredentials()
                }
                logger.sendLog(CustomLoggingHandler.ERROR, TAG, "login/onError. There was an error with authentication. ${e?.message}")
            }.subscribeWith(observer)
    }

    override fun saveCredentials(credentials: Credentials) =
        locally.saveCredentials(credentials)

    /**
     * Each subscription to the Completable calls startLogin with a new observer, so every
     * subscriber starts its own login, and the credentials value is discarded.
     */
    override fun login(activity: AppCompatActivity): Completable {
        return Completable.fromSingle<Credentials> {
            startLogin(activity, it)
        }
    }

    override fun storeForceToGetFreshGuestToken(value: Boolean) {
        locally.storeForceToGetFreshGuestToken(value)
    }

    /**
     * Reads the cache only and never hits the network. Returns an empty string when there is no
     * usable cached token.
     */
    override val cachedToken: String get() {
        // For an authenticated user, an expired or missing cached access token returns an empty
        // string rather than a guest token.
        return if (isUserAuthenticated) {
            val cachedAccessToken = locally.getAccessToken(
                getCurrentTimeInMillisUseCase.invoke())
            if (!cachedAccessToken.isNullOrBlank()) {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getAccessToken/onSuccess. Retrieved cached access token.")
                cachedAccessToken
            } else {
                logger.sendLog(CustomLoggingHandler.DEBUG, TAG, "getAccessToken. Could not retrieve cached access token.")
                ""
            }
        } else {
            getCachedGuestToken() ?: ""
        }
    }

    override val isUserAuthenticated get() = locally.isAuth0UserAuthenticated

    override fun refresh(): Completable {
        // getToken() builds its chain right away, so the branch choice is made when refresh() is
        // called, not on subscription.
        return Completable.fromSingle(getToken())
    }

    override fun getToken(): Single<String> {
        // Auth0 users get their token from the credentials manager. For everyone else, the Cognito
        // check decides between converting that user and fetching a guest token.
        return (if (locally.isAuth0UserAuthenticated) {
            getAccessToken()
                .doOnError {
                    handleAccessTokenError(it)
                }
        } else {
            locally.isCognitoUserAuthenticated()
                .flatMap {
                    convertCognitoOrGetGuestToken(it)
                }
        })
            .flatMap {
                // Every branch passes through here: for example, a blank access token becomes an
                // error, which handleTokenError then treats as a non-network error and removes the
                // credentials.
                validateToken(it)
            }
            .doOnError {
                handleTokenError(it)
            }
    }

    override fun getUserEmail(): Single<String> {
        // Only Auth0 users have an id token to read the email from. Every other user gets an
        // error, which is logged but not saved.
        return (if (locally.isAuth0UserAuthenticated) {
            getIdToken()
                .flatMap {
                    fetchEmailFromIdToken(it)
                }
        } else {
            Single.error(Throwable("User is not authenticated, therefore id token to get email from"))
        })
            .doOnSuccess {
                // The email is saved as a side effect before subscribers receive it.
                saveUserEmail(it)
            }
            .doOnError {
                logEmailError(it)
            }
    }

    /**
     * Wrapped in a Callable so removeCredentials() runs on each subscription, not when logOut()
     * builds the chain.
     */
    private class ClearCredentialsCallable(private val storage: DalratroStorage) : Callable<Unit> {

        override fun call() {
            clearCredentials()
        }

        private fun clearCredentials() =
            storage.removeCredentials()
    }
    /**
     * concatArray runs the two steps in order, so credentials are cleared before a guest token is
     * looked up, and the guest step never runs if clearing throws.
     */
    override fun logOut() =
        Completable.concatArray(
            Completable.fromCallable(ClearCredentialsCallable(locally)),
            Completable.fromSingle(Single.defer {
                // defer postpones getGuestToken until after the clear, so its cache and force-flag
                // reads see the state that the clear left behind.
                getGuestToken()
            })
        )
}
