/*
 * Keeps the app's authentication tokens on the device, wrapping an AuthPreferences store and an
 * Auth0 SecureCredentialsManager behind the DalratroStorage interface. Guest and access tokens are
 * handed back only while their stored expiry lies beyond a safety margin past a time the caller
 * passes in. Cognito password requests are turned into JSON with Gson and encrypted with a key
 * held by this instance, and responses are decrypted with that same key. Saving Auth0 credentials
 * clears the stored Cognito user, and removing credentials clears the Auth0 and Cognito state
 * together.
 */
package auth.local

import app.contractor.web.CryptoHelper
import app.contractor.web.Utility
import app.dalratro.data.DalratroStorage
import app.usecase.TimeProvider
import auth.cognito.CognitoPasswordRequest
import auth.cognito.CognitoPasswordResponse
import session.Credentials
import auth.model.CognitoPassword
import auth.model.GuestTokenData
import com.auth0.android.authentication.storage.SecureCredentialsManager
import com.es.CEdev.utils.EncryptionUtil
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Single
import logging.Logger
import java.security.GeneralSecurityException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class AuthLocalDataSourceImpl(
    private val sharedPreferences: AuthPreferences,
    private val credentialsManager: SecureCredentialsManager,
    private val getCurrentTimeInMillisUseCase: TimeProvider,
    private val logger: Logger,
) : DalratroStorage {

    companion object {
        private val TAG = AuthLocalDataSourceImpl::class.java.simpleName

        /**
         * Reads the Cognito flag through the given instance's preferences;
         * isCognitoUserAuthenticated calls it lazily.
         */
        private fun checkCognitoAuthenticated(self: AuthLocalDataSourceImpl): Boolean {
            return self.sharedPreferences.isCognitoUserAuthenticated()
        }
    }
    /**
     * Built once per instance from the first 16 characters of the generated key, so substring
     * throws if that key is shorter. Both getEncryptedString and decryptPassword use this same
     * value.
     */
    private val encryptionKey: String = CryptoHelper.createKey().substring(0, 16)

    private fun parseExpirationTime(expire: String): Long? {
        // Expiration is stored in UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
        return try{
            // The trailing 'Z' is a quoted literal, so the zone comes only from the UTC setting
            // below, not from the text.
            var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(expire)?.time
        } catch (e: ParseException){
            logger.log(
                Logger.WARN, TAG, "Could not parse locally stored guest token expiration. ${e.message}"
            )
            // An unreadable expiration makes getGuestToken treat the guest token as absent.
            null
        }
    }


    override fun storePublicKey(publicRsaKey: String?) {
        Utility.setPublicKey(publicRsaKey)
    }

    override fun getEncryptedString(userEmail: String, appId: String): String? {
        return try {
            // The request is serialized to JSON first and then encrypted; a
            // GeneralSecurityException yields null instead of propagating.
            val json = Gson().toJson(CognitoPasswordRequest(userEmail, appId))
            EncryptionUtil.encrypt(json, encryptionKey)
        } catch (e : GeneralSecurityException) {
            logger.logAndReport(
                Logger.ERROR, TAG, "Error encrypting cognito password. ${e.message}", true
            )
            null
        }
    }

    /**
     * A guest token counts only if it expires more than 2 minutes (120000 ms) after timeInMillis.
     * For example, with timeInMillis 1000000 and expiry 1100000, 1120000 is not below 1100000, so
     * null is returned. An expired guest token is left in storage.
     */
    override fun getGuestToken(timeInMillis: Long): String? {
        sharedPreferences.getGuestToken()?.let { savedGuestToken ->
            parseExpirationTime(savedGuestToken.expire)?.let { expiresInTimestamp ->
                return if (timeInMillis + 2 * 60 * 1000 < expiresInTimestamp) {
                    savedGuestToken.token
                } else {
                    logger.log(Logger.INFO, TAG, "Locally stored guest token expired")
                    null
                }
            }
        }
        // Reached when no guest token is stored or its expiration could not be parsed.
        return null
    }

    /**
     * The margin here is 10 seconds (10000 ms), and unlike the guest token an expired access token
     * is removed from storage.
     */
    override fun getAccessToken(timeInMillis: Long): String? {
        sharedPreferences.getAccessToken()?.let { savedAccessToken ->
            sharedPreferences.getAccessTokenExpiration()?.let { expiresInTimestamp ->
                return if (timeInMillis + 10 * 1000 < expiresInTimestamp) {
                    savedAccessToken
                } else {
                    logger.log(Logger.INFO, TAG, "Locally stored access token expired")
                    clearAccessToken()
                    null
                }
            }
        }
        // Reached when either the token or its expiration is missing; a stored expiration of 0
        // reads back as missing.
        return null
    }

    override fun storeAccessToken(accessToken: String, expiresInTimestamp: Long) {
        sharedPreferences.saveAccessToken(accessToken, expiresInTimestamp)
    }

    override fun storeGuestToken(guestToken: GuestTokenData) {
        sharedPreferences.saveGuestToken(guestToken)
    }

    override fun getCognitoToken(): Single<String> {
        return sharedPreferences.getCognitoToken()
    }

    override fun decryptPassword(cognitoPassword: CognitoPassword): String? {
        var cognitoToken: String? = null

        // decrypt cognito password
        if (cognitoPassword.encryptedResponse.isNullOrBlank()) {
            // A null or blank encrypted response means the password arrived in plain form, which
            // may itself be null.
            cognitoToken = cognitoPassword.unencryptedPassword
        }
        else {
            // decrypt the encrypted response with the local key
            val decryptedKey = CryptoHelper.decrypt(cognitoPassword.encryptedResponse, encryptionKey)

            // the decrypted text is a JSON object holding the password
            val obj = Gson()
            val key = obj.fromJson(decryptedKey, CognitoPasswordResponse::class.java)
            // A decrypted JSON text missing a password field leaves cognitoToken null, which is
            // reported below.
            cognitoToken = key?.password


            // logging if it fails
            if (cognitoToken.isNullOrBlank()) {
                logger.logAndReport(
                    Logger.ERROR, TAG, "Decrypting password was successful, but dw2 is null", true
                )
            }
        }

        return cognitoToken
    }

    override fun isCognitoUserAuthenticated(): Single<Boolean> {
        // fromCallable defers the preference read until subscription.
        return Single.fromCallable { checkCognitoAuthenticated(this) }
    }

    override fun storeForceToGetFreshGuestToken(enabled: Boolean) {
        sharedPreferences.setForceFreshToken(enabled)
    }

    override val isAuth0UserAuthenticated: Boolean get() {
        return credentialsManager.hasValidCredentials()
    }

    override fun removeCredentials() {
        // Clears the Auth0 credentials, the access token, the shared authenticated flag and the
        // last Cognito user, so every login check here reports false afterwards.
        credentialsManager.clearCredentials()

        clearAccessToken()

        sharedPreferences.clearSessionState(false)

        sharedPreferences.clearCognitoSession()
    }

    override fun saveCredentials(credentials: Credentials) {
        credentialsManager.saveCredentials(credentials)

        // Dropping the last Cognito user makes isCognitoUserAuthenticated return false once an
        // Auth0 login is saved.
        sharedPreferences.clearCognitoSession()
    }

    override fun forceToGetFreshGuestToken(): Boolean {
        return sharedPreferences.isForceFreshToken()
    }

    /**
     * Also invoked by getAccessToken when the stored token has expired.
     */
    fun clearAccessToken() {
        sharedPreferences.clearAccessToken()
    }
}
