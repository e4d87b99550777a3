/*
 * Provides the OrderService login operations as RxJava Singles in two ways: a browser-based flow
 * through WebAuthProvider and a direct username/password request through the authentication API
 * client. login does not start the web flow until the Single is subscribed, and it forwards the
 * flow's callback results to a SingleEmitter. loginUsingUserNameAndPassword wraps a blocking
 * execute() call, so the request runs on whatever scheduler the subscriber uses. Both flows
 * request the same scope and take their audience from string resources. The web flow also sends
 * extra parameters, which are rebuilt on each read and include any cached e-mail from
 * CachedRegionSource.
 */
package app.auth3

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.dalratro.data.OrderService
import app.usecase.CachedRegionSource
import logging.CustomLoggingHandler
import app.locator.ServiceLocator
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.provider.WebAuthProvider
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import session.Credentials
import authmodule.R
import app.account.Account2 as Account
import callback.Callback
import java.util.HashMap
import java.util.concurrent.Callable

class Auth0ServiceImpl(
        private val context: Context,
        private val account: Account,
        private val authenticationApiClient: AuthenticationAPIClient,
        private val logger: CustomLoggingHandler
) : OrderService {

    /**
     * Obtained through the ServiceLocator.inject delegate and read only by the loginParameters
     * getter.
     */
    private val cognitoApi: CachedRegionSource by ServiceLocator.inject(CachedRegionSource::class.java)

    /**
     * This is a custom getter, so every web login gets a new map that reflects the e-mail cached
     * at that moment.
     */
    private val loginParameters: HashMap<String, Any?>
        get() {
            val parameters = HashMap<String, Any?>()
            parameters["prompt"] = "login"
            // The scheme separator is appended to the resource value, so a value of x becomes
            // "x:/".
            parameters["base_url"] = context.getString(R.string.com_auth0_base_url) + ":/"

            // Pre-fills the login e-mail when one is cached
            val userEmail = cognitoApi.getCachedEmail()
            // A null or blank cached e-mail leaves the key out entirely instead of sending an
            // empty value.
            if (userEmail?.isNotBlank() == true) parameters["email"] = userEmail

            return parameters
        }

    override fun login(activity: AppCompatActivity): Single<Credentials> {
        // Each subscription runs this lambda again, so every subscriber opens its own web login.
        val emitter: SingleOnSubscribe<Credentials> = SingleOnSubscribe { emitter ->
            loginWithWebAuth(
                    this,
                    activity,
                    emitter
            )
        }
        return Single.create(emitter)
    }

    override fun loginUsingUserNameAndPassword(
            username: String,
            password: String
    ): Single<Credentials> {
        // fromCallable calls the blocking execute() at subscription time and passes any thrown
        // exception to onError.
        val callable = Callable { loginWithPassword(this, username, password) }
        return Single.fromCallable(callable)
    }

    companion object {

        private val TAG = Auth0ServiceImpl::class.java.simpleName

        /**
         * The helpers are in the companion object, so they receive the service instance
         * explicitly.
         */
        private fun loginWithWebAuth(
                service: Auth0ServiceImpl,
                activity: AppCompatActivity,
                emitter: SingleEmitter<Credentials>
        ) {
            try {
                WebAuthProvider
                        .login(service.account)
                        .withScheme(service.context.getString(R.string.com_auth0_scheme))
                        .withScope("openid profile email offline_access")
                        .withAudience(service.context.getString(R.string.com_auth0_audience))
                        .withParameters(service.loginParameters)
                        .start(activity, object : Callback<Credentials, AuthenticationException> {
                            override fun onFailure(error: AuthenticationException) {
                                // The exception is wrapped in a plain Throwable whose text joins
                                // the code and the message with ". ", so code "a" and message "b"
                                // become "a. b".
                                emitter.onError(Throwable(error.getCode() + ". " + error.message))
                            }

                            override fun onSuccess(result: Credentials) {
                                emitter.onSuccess(result)
                            }
                        })
            } catch (e: InterruptedException) {
                // The error is emitted only while the subscriber is still attached; after disposal
                // it is logged as a warning.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                } else {
                    service.logger.sendLog(CustomLoggingHandler.WARN, TAG, "login/onException. Emitter is disposed. " + e.message)
                }
            }
        }

        /**
         * Performs a password-realm grant against the connection named in resources, with the same
         * scope and audience as the web flow.
         */
        private fun loginWithPassword(
                service: Auth0ServiceImpl,
                username: String,
                password: String
        ): Credentials {
            return service
                    .authenticationApiClient
                    .login(username, password)
                    .setRealm(service.context.getString(R.string.com_auth0_connection_cognito))
                    .setScope("openid profile email offline_access")
                    .setAudience(service.context.getString(R.string.com_auth0_audience))
                    .setGrantType("http://auth0.com/oauth/grant-type/password-realm")
                    .execute()
        }
    }
}
