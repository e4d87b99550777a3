package app.repository

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import com.selveno.domain.models.authentication.EmailValidation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.userInfo.AccountRegion
import com.selveno.domain.models.userInfo.CustomerInfoData
import model.AccountType
import email.EmailRequest
import app.profile.CustomerProfile
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import rx.Observable

/**
 * Session, account, locale and notification state; RelayState builds on this contract.
 */
interface SessionPreferences {

    fun observeConnected(): Single<Boolean>

    /**
     * isOnline answers once for a Context, while observeConnected emits over time.
     */
    fun isOnline(context: Context): Boolean
    /**
     * requestPermission needs an activity rather than a plain Context.
     */
    fun requestPermission(activity: AppCompatActivity): Completable

    val languageCode: String
    fun setCountry(country: String)

    val isGuest: Boolean
    /**
     * The login flag and the username are set together in one call.
     */
    fun setLoggedIn(isLoggedIn: Boolean, username: String)
    val isRemembered: Boolean
    val authToken: String
    val sessionId: String
    val cartSession: AccountType
    val country: String
    val region: String
    val regionCode: String
    val currency: String
    val isVerified: Boolean

    fun registerDevice(deviceId: String): Completable
    val accountType: Int

    fun logout(): Completable
    fun validateEmail(request: EmailRequest): Observable<EmailValidation>
    val customerInfo: CustomerInfoData

    fun mapRegionNames(regions: List<AccountRegion>): List<String>

    fun clearAll()
    fun hasKey(key: String): Boolean
    fun buildKey(prefix: String, suffix: String): String
    fun reset()

    fun getDeviceToken(): String
    fun setDeviceToken(token: String)

    val isNotificationsEnabled: Boolean
    val notificationSettings: NotificationSettings
    fun setNotificationsEnabled(enabled: Boolean)
    fun getAppVersion(): String

    fun getSessionKey(): String
    fun refresh()
    fun clearCache()

    fun setSessionToken(token: String)
    fun observeLoginState(): Single<Boolean>
    /**
     * Returns a string and a flag for the given remember key.
     */
    fun getCredentials(rememberKey: String): Pair<String, Boolean>

    fun setCartCount(count: Int)
    fun isFirstLaunch(): Boolean
    fun isTermsAccepted(): Boolean
    fun setTutorialShown(shown: Boolean)
    fun getEmail(): String
    fun setEmail(email: String)
    fun getPhone(): String
    fun setLastEmail(email: String)

    fun getLocalized(key: String): String
    /**
     * Returns a label string chosen by the given flag.
     */
    fun toggleLabel(enabled: Boolean): String

    fun translate(value: String): String
    fun observeLanguage(): Single<String>

    fun getUserId(): String
    fun setUserId(id: String)
    fun setCustomerInfo(info: CustomerInfoData)
    fun getLastSyncTime(): String
    fun getUserName(): String

    fun isLoggedIn(): Boolean
    fun getDeepLink(): String
    fun observeProfile(): Single<CustomerProfile>
    /**
     * Seven String parameters sit side by side, so swapping two of them still compiles; callers
     * must keep this order or use named arguments.
     */
    fun saveAccount(
        userId: String,
        email: String,
        firstName: String,
        lastName: String,
        region: String,
        isGuest: Boolean,
        savePassword: Boolean,
        timestamp: String,
        password: String
    )

    /**
     * The region code sent with requests: for e-commerce requests the market of the customer's
     * current account region, otherwise the session region.
     */
    fun getRegionCode(eCommerce: Boolean): String

    /** Whether the address is a page of the web store. */
    fun isStoreDomain(url: String?): Boolean

    /** The page a store link is opened through ("" when it is opened directly). */
    fun getRedirectPath(url: String?): String

    /** For a store link, the address to load and its path; null for any other link. */
    fun getStoreUrlConfig(url: String?): Pair<String, String>?

    /** The store id of the customer's market ("" when unknown). */
    fun getStoreId(): String

    /** The store view code of the customer's market ("" when unknown). */
    fun getStoreCode(): String

    /** Whether store pages are loaded with the Authorization header. */
    fun usesAuthHeader(): Boolean

}
