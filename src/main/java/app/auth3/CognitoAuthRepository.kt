/*
 * Fetches a guest token, a public RSA key and a Cognito password over Retrofit, and returns each
 * result as a Single. Helpers in the companion object check each response. An unsuccessful
 * response or a missing payload becomes a Single.error whose message includes the success flag and
 * the error body; otherwise the payload is unwrapped. The password request creates a new
 * Auth0DwtApi from the supplied id token on every call and stores it in a field, replacing the
 * earlier one.
 */
package app.auth3

import app.auth.api.Auth0DwtApi
import app.auth.api.CognitoPasswordApiFactory
import app.auth.api.GuestTokenApi
import app.auth.api.RsaKeyApi
import app.auth2.map
import app.dalratro.data.DalratroDataSource
import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import dto.DwtData
import dto.DwtRequest
import dto.DwtResponse
import dto.GuestTokenPayload
import app.auth.model.GuestTokenResponse
import dto.PublicKeyResponse
import retrofit2.Response

class CognitoAuthRepository(
        private val authenticationApiClient: RsaKeyApi,
        private val guestTokenApiClient: GuestTokenApi,
        private val cognitoPasswordApiClientHelper: CognitoPasswordApiFactory,
        private var cognitoPasswordApiClient: Auth0DwtApi? = null
) : DalratroDataSource {

    /**
     * The payload is validated first and then converted to GuestTokenData with the imported map
     * function.
     */
    override fun getGuestToken(): Single<GuestTokenData> {
        return guestTokenApiClient
                .fetchGuestToken()
                .flatMap { toGuestToken(
                        it
                ) }
                .map(::map)
    }

    override fun getPublicRsaKey(): Single<String> {
        return authenticationApiClient
                .fetchRsaKey()
                .flatMap(Companion::toPublicKey)
    }

    /**
     * The caller's appId is sent in the request's branch field.
     */
    private fun createRequest(
            userEmail: String,
            branch: String,
            encryptedRequest: String
    ) =
            DwtRequest(
                    email = userEmail,
                    branch = branch,
                    encryptedRequest = encryptedRequest,
            )

    override fun getEncryptedCognitoPassword(
            userEmail: String,
            appId: String,
            encryptedRequest: String,
            cognitoIdToken: String,
    ): Single<CognitoPassword> {
        val request = createRequest(userEmail, appId, encryptedRequest)
        // The client is tied to this id token, so it is recreated on every call rather than
        // reused.
        cognitoPasswordApiClient = cognitoPasswordApiClientHelper.createApi(cognitoIdToken)
        // If createApi returns null, the safe-call chain falls through to an error Single instead
        // of throwing.
        return cognitoPasswordApiClient
            ?.requestDwt(request)
            ?.map(Companion::unwrapResponse)
            ?.flatMap { toCredentials(
                it
                ) }
            ?: Single.error(
                Throwable("CognitoPasswordApiClient is null")
            )
    }

    companion object {

        /**
         * A response that succeeds but has null data counts as a failure, just as a non-2xx
         * response does.
         */
        private fun unwrapResponse(response: Response<*>): DwtData {
            if (response.isSuccessful && (response.body() as DwtResponse?)?.data != null) {
                return (response.body() as DwtResponse?)!!.data!!
            }
            throw NullPointerException(
                "Response body data is null. ${response.errorBody()}"
            )
        }

        private fun toGuestToken(
                response: Response<*>
        ): Single<GuestTokenPayload> {
            // Fails when the status is not successful or when the body or its data is null.
            val isResponseFailed =
                    (!response.isSuccessful) ||
                            ((response.body() as GuestTokenResponse?)?.data == null)

            if (isResponseFailed) return Single.error(
                    Throwable(
                            "There was an error: " +
                                    "Response was ${response.isSuccessful} " +
                                    "and guest token was ${response.body()}. " +
                                    "${response.errorBody()}"
                    )
            )

            val token = (response.body() as GuestTokenResponse?)?.data
            // The check above guarantees that data is not null here.
            return Single.just(token!!)
        }

        private fun toPublicKey(response: Response<*>): SingleSource<String> {
            // The key is read before the check so that its value can appear in the error message.
            val key = (response.body() as PublicKeyResponse?)?.pk

            val isResponseFailed =
                    (!response.isSuccessful)
                            || key.isNullOrBlank()

            if (isResponseFailed) return Single.error(
                    Throwable(
                            "There was an error: " +
                                    "Response was ${response.isSuccessful} " +
                                    "and public rsa key was $key. ${response.errorBody()}"
                    )
            )

            // Reaching this line means the key is neither null nor blank.
            return Single.just(key)
        }

        private fun toCredentials(dwtData: DwtData?): SingleSource<CognitoPassword> {
            val cognitoPassword = dwtData?.encryptedResponse
            val password = dwtData?.unencryptedPassword

            // An error is raised only when both fields are null or blank. For example, a null
            // encryptedResponse with unencryptedPassword "x" still succeeds as
            // CognitoPassword(null, "x").
            val isResponseFailed = cognitoPassword.isNullOrBlank() && password.isNullOrBlank()
            if (isResponseFailed) return Single.error(
                    Throwable(
                            "Response was successful. " +
                                    "However, body response members are both null"
                    )
            )

            return Single.just(CognitoPassword(cognitoPassword, password))
        }
    }
}
