/*
 * Wraps the remote authentication services behind DalratroRepository and returns each call as an
 * RxJava Single that logs its success and its error. The guest-token, Cognito-password and
 * username/password calls go through withNetwork, which checks connectivity once when the method
 * is invoked. Without a network, withNetwork broadcasts a no-connectivity event and returns a
 * failed Single instead of calling the service. The login and public-key calls skip that check.
 */
package app.auth2

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.contractor.ContractorAssistController
import app.dalratro.data.DalratroDataSource
import app.dalratro.data.DalratroRepository
import app.dalratro.data.OrderService
import auth.model.CognitoPassword
import network.ConnectivityService
import io.reactivex.rxjava3.core.Single
import logging.CustomLoggingHandler
import java.net.ConnectException

/**
 * Remote authentication calls; each outcome is logged.
 */
class AuthenticationRemoteDataSourceImpl(
    private val context: Context,
    private val auth0Service: OrderService,
    private val authenticationService: DalratroDataSource,
    private val connectivity: ConnectivityService,
    private val contractorAssistController: ContractorAssistController,
    private val logger: CustomLoggingHandler,
) : DalratroRepository {

    companion object {
        private val TAG = AuthenticationRemoteDataSourceImpl::class.java.simpleName
    }

    /**
     * Runs [call] only when a network is available; otherwise reports the missing
     * connectivity and fails with a [ConnectException].
     */
    private fun <T : Any> withNetwork(call: () -> Single<T>): Single<T> {
        // The check and call() both run when the Single is built, not when it is subscribed, so a
        // stored Single keeps the result of that single check.
        return if (isNetworkAvailable()) {
            call()
        } else {
            logger.sendLog(CustomLoggingHandler.INFO, TAG, "No network available")
            // The broadcast fires when the Single is built, so listeners hear it before any
            // subscriber receives the ConnectException.
            contractorAssistController.triggerBroadCastNotNetworKConnectivityEvent()
            Single.error(ConnectException("No Internet Connection"))
        }
    }

    private fun isNetworkAvailable(): Boolean = connectivity.isConnected(context)

    /**
     * The doOn hooks only log and leave the value or error passed downstream unchanged; errors are
     * logged at INFO level as well.
     */
    override fun getGuestToken() =
        withNetwork {
            authenticationService.getGuestToken()
                .doOnSuccess { logger.sendLog(CustomLoggingHandler.INFO, TAG, "getGuestToken/onSuccess") }
                .doOnError { logger.sendLog(CustomLoggingHandler.INFO, TAG, "getGuestToken/onError. ${it.message}") }
        }

    /**
     * This call is not wrapped in withNetwork, so an offline failure reaches the caller only
     * through the service's own Single, with no connectivity broadcast.
     */
    override fun login(activity: AppCompatActivity) =
        auth0Service.login(activity)
            .doOnSuccess { logger.sendLog(CustomLoggingHandler.INFO, TAG, "login/onSuccess") }
            .doOnError {
                logger.sendLog(
                    CustomLoggingHandler.INFO,
                    TAG,
                    "login/onError exception. ${it.message}"
                )
            }

    override fun getPublicRsaKey() =
        authenticationService.getPublicRsaKey()
            .doOnSuccess { logger.sendLog(CustomLoggingHandler.INFO, TAG, "getPublicRsaKey/onSuccess") }
            .doOnError { logger.sendLog(CustomLoggingHandler.INFO, TAG, "getPublicRsaKey/onError. ${it.message}") }

    /**
     * The encrypted request and Cognito ID token are passed to the service as given. The
     * response's encrypted and unencrypted password fields become a CognitoPassword before the
     * success log runs.
     */
    override fun getEncryptedCognitoPassword(
        userEmail: String,
        appId: String,
        encryptedRequest: String,
        cognitoIdToken: String
    ) =
        withNetwork {
            authenticationService.getEncryptedCognitoPassword(
                userEmail,
                appId,
                encryptedRequest,
                cognitoIdToken
            )
                .map { responseBody ->
                    CognitoPassword(
                        responseBody.encryptedResponse,
                        responseBody.unencryptedPassword
                    )
                }
                .doOnSuccess { logger.sendLog(CustomLoggingHandler.INFO, TAG, "getEncryptedCognitoPassword/onSuccess") }
                .doOnError {
                    logger.sendLog(CustomLoggingHandler.INFO, TAG, "getEncryptedCognitoPassword/onError. ${it.message}")
                }
        }

    /**
     * Like getGuestToken, this runs only when a network is available; the credentials go directly
     * to auth0Service.
     */
    override fun loginUsingUserNameAndPassword(userEmail: String, password: String) =
        withNetwork {
            auth0Service.loginUsingUserNameAndPassword(userEmail, password)
                .doOnSuccess { logger.sendLog(CustomLoggingHandler.INFO, TAG, "loginUsingUserNameAndPassword/onSuccess") }
                .doOnError {
                    logger.sendLog(
                        CustomLoggingHandler.INFO,
                        TAG,
                        "loginUsingUserNameAndPassword/onError. ${it.message}"
                    )
                }
        }

}
