/*
 * Declares the reads and writes of guest, access and Cognito authentication state that
 * AuthLocalDataSourceImpl relies on, leaving storage details to implementations.
 */
package auth.local

import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single

/**
 * Authentication state kept in shared preferences.
 */

interface AuthPreferences {
    fun getGuestToken() : GuestTokenData?
    fun setForceFreshToken(enabled: Boolean)
    fun getCognitoToken() : Single<String>
    fun isCognitoUserAuthenticated() : Boolean
    fun saveAccessToken(accessToken: String, expirationTime: Long)
    fun saveGuestToken(guestTokenData: GuestTokenData)
    fun isForceFreshToken(): Boolean
    fun clearAccessToken()
    fun getAccessToken(): String?
    fun clearSessionState(expired: Boolean)
    fun getAccessTokenExpiration(): Long?
    fun clearCognitoSession()
}
