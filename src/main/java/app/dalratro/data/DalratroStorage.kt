package app.dalratro.data

import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single
import session.Credentials

interface DalratroStorage {
    val isAuth0UserAuthenticated: Boolean

    fun forceToGetFreshGuestToken(): Boolean

    fun saveCredentials(credentials: Credentials)

    fun storeAccessToken(accessToken: String, expiresInTimestamp: Long)

    fun removeCredentials()

    fun getCognitoToken(): Single<String>

    fun isCognitoUserAuthenticated(): Single<Boolean>

    fun storeForceToGetFreshGuestToken(enabled: Boolean)

    /**
     * Accepts null as well as a public key.
     */
    fun storePublicKey(publicRsaKey: String?)

    fun decryptPassword(cognitoPassword: CognitoPassword): String?

    fun storeGuestToken(guestToken: GuestTokenData)

    /**
     * Encrypts the Cognito password request for a user email and app id.
     */
    fun getEncryptedString(userEmail: String, appId: String): String?

    fun getAccessToken(timeInMillis: Long): String?

    fun getGuestToken(timeInMillis: Long): String?
}
