/*
 * Stores the guest token as Gson JSON, the access token with its expiry, and the force-fresh flag
 * in the "authentication" preferences file. Cognito state is read from the "lastAuthenticatedUser"
 * file, and the shared authenticated flag is delegated to AppPreferences. Each method opens its
 * file by name on every call, so no state is held between calls beyond the injected context and
 * wrapper.
 */
package auth.local

import android.content.Context
import preferences.AppPreferences
import auth.model.GuestTokenData
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Single

class AuthPreferencesImpl(
    private val context: Context,
    private val sharedPreferencesWrapper : AppPreferences,
) : AuthPreferences{

    override fun getGuestToken() : GuestTokenData? {
        // Every auth value shares the "authentication" file.
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "guest_token"

        val objectString = preference.getString(key, null)
        // Gson returns null for a null JSON string, so a missing key yields no guest token.
        return Gson().fromJson(objectString, GuestTokenData::class.java)
    }

    override fun saveGuestToken(guestTokenData: GuestTokenData) {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "guest_token"
        preference.edit().putString(key, Gson().toJson(guestTokenData)).apply()
    }

    override fun saveAccessToken(accessToken: String, expirationTime: Long) {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "access_token"
        // Token and expiry go under separate keys and are read back separately by getAccessToken
        // and getAccessTokenExpiration.
        preference.edit().putString(key, accessToken).apply()
        val key_expiration = "access_token_expiration"
        preference.edit().putLong(key_expiration, expirationTime).apply()
    }

    override fun setForceFreshToken(enabled: Boolean) {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "force_to_get_fresh_token"
        preference.edit().putBoolean(key, enabled).apply()
    }

    override fun isForceFreshToken(): Boolean {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "force_to_get_fresh_token"
        // Defaults to false when the flag was never set.
        return preference.getBoolean(key, false)
    }

    override fun getCognitoToken(): Single<String> {
        val lastAuthenticatedUser = getLastAuthenticatedUserMap(context)
        val tokenId = lastAuthenticatedUser?.get("token_id")
        var result: Single<String>? = null
        // Any non-null token_id that is not a String produces an error Single rather than a value.
        if (tokenId != null) {
            result = if (tokenId is String) {
                Single.just(tokenId)
            } else {
                Single.error(Throwable("Cognito token is not a String"))
            }
        }
        if (result == null) {
            // Covers the case where getLastAuthenticatedUserMap returned null because a required
            // key is missing.
            result = Single.error(Throwable("There is no cognito token stored in phone"))
        }
        return result
    }

    override fun isCognitoUserAuthenticated(): Boolean {
        // A null map, meaning any of the four required keys is absent, counts as not
        // authenticated.
        val lastAuthenticatedUser = getLastAuthenticatedUserMap(context) ?: return false
        val tokenId = lastAuthenticatedUser["token_id"] as? String
        val userName = lastAuthenticatedUser["user_name"] as? String
        // All three must hold: the AppPreferences flag is true, and token_id and user_name are
        // non-empty strings.
        return (sharedPreferencesWrapper.isAuthenticated(context) == true
                && !tokenId.isNullOrEmpty() && !userName.isNullOrEmpty())
    }

    override fun clearAccessToken() {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "access_token"
        // In SharedPreferences, putString with a null value removes the key, so both keys are gone
        // afterwards and the expiration read falls back to its default.
        preference.edit().putString(key, null).apply()
        val key_expiration = "access_token_expiration"
        preference.edit().putString(key_expiration, null).apply()
    }

    override fun getAccessToken(): String? {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key = "access_token"
        return preference.getString(key, null)
    }

    override fun getAccessTokenExpiration(): Long? {
        val preference = context.getSharedPreferences(
            "authentication", Context.MODE_PRIVATE
        )
        val key_expiration = "access_token_expiration"
        val expires = preference.getLong(key_expiration, 0)

        // 0 is the default for an absent key, so it is treated as no expiration, which makes the
        // data source report no access token.
        return if (expires == 0L) null else expires
    }

    override fun clearSessionState(expired: Boolean) {
        // Only the app-wide authenticated flag is reset here; stored tokens are left to the other
        // clear methods.
        sharedPreferencesWrapper.setAuthenticated(context, false)
    }

    override fun clearCognitoSession() {
        sharedPreferencesWrapper.clearLastAuthenticatedUser(context)
    }

    private fun getLastAuthenticatedUserMap(context: Context): Map<String, *>? {
        val allEntries = context
            .getSharedPreferences("lastAuthenticatedUser", Context.MODE_PRIVATE)
            .all
        // The whole file's entries are returned only when all four keys exist, and values keep
        // their stored types, so callers cast them.
        return if (!allEntries.containsKey("token_id") ||
            !allEntries.containsKey("access_token") ||
            !allEntries.containsKey("refresh_token") ||
            !allEntries.containsKey("user_name")) {
            null
        } else {
            allEntries
        }
    }
}
