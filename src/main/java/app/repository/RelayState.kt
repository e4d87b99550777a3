package app.repository

import android.content.Context
import model.AccountType
import app.session.SearchFilter
import subjects.Subject
import reactive.EventSubject

/**
 * Stays abstract, so every SessionPreferences member is left to subclasses.
 */
abstract class RelayState : SessionPreferences {
    val loadRelay = EventSubject.create<kotlin.Any>()
    val stateRelay = EventSubject.create<kotlin.Any>()
    val busyRelay = EventSubject.create<kotlin.Boolean>()
    val refreshRelay = EventSubject.create<kotlin.Any>()
    val retryRelay = EventSubject.create<kotlin.Any>()
    /**
     * connectedRelay and visibleRelay are created with false as their initial value.
     */
    val connectedRelay = Subject.create<kotlin.Boolean>(false)
    val errorRelay = EventSubject.create<kotlin.Any>()
    /**
     * pendingRelay alone is a var; anyone holding the old instance keeps it after reassignment.
     */
    var pendingRelay = EventSubject.create<kotlin.Any>()
    val cancelRelay = EventSubject.create<kotlin.Any>()

    init {
        // Relays that are created but not kept
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
    }

    /**
     * Initializers and init blocks run in declaration order, so these come after the first init
     * block.
     */
    val successRelay = EventSubject.create<kotlin.Any>()
    val dismissRelay = EventSubject.create<kotlin.Any>()
    val eventRelay = Subject.create<kotlin.Any>()
    val navigationRelay = Subject.create<kotlin.Any>()
    val visibleRelay = Subject.create<kotlin.Boolean>(false)

    init {
        // Relay that is created but not kept
        Subject.create<kotlin.Any>()
    }

    /**
     * Same as [isLoggedIn]; the logged-in state does not depend on the caller's context.
     */
    fun isLoggedIn(context: Context): Boolean = isLoggedIn()

    /** Emits true whenever the customer info (and with it the account) is replaced. */
    @JvmField
    val accountUpdateRelay = EventSubject.create<kotlin.Boolean>()

    /**
     * Emits the customer's account regions (a List of AccountRegion) when the customer has several
     * and none was picked yet, so a screen can offer the market picker.
     */
    @JvmField
    val accountRegions = EventSubject.create<kotlin.Any>()

    /** Emits true when a session refresh (NavigationHelper.prepareRefresh) got a new token. */
    @JvmField
    val refreshResult = EventSubject.create<kotlin.Boolean>()

    /** Emits the failure of a session refresh. */
    @JvmField
    val refreshError = EventSubject.create<kotlin.Any>()

    /** What the last session refresh left: whether only a new sign-in can renew the session. */
    val profile = SessionProfile()

    init {
        // A new sign-in makes the session renewable again.
        eventRelay.subscribe { loggedIn -> if (loggedIn == true) profile.reloginRequired = false }
    }

    /** The number of the account in use, or "" without one. */
    abstract fun getAccountNumber(): String

    /** Whether the saved session was read. */
    abstract fun isLoaded(): Boolean

    /** Whether the session is being refreshed right now. */
    abstract fun isRefreshing(): Boolean

    /** Ends the session now (logout, run at once). */
    abstract fun clearSession()

    /** Whether a session refresh can be started: online and none running. */
    abstract fun canRefresh(context: Context): Boolean

    /** Whether the session can be used without signing in again. */
    abstract fun isSessionValid(): Boolean

    /** The username remembered for the signed-in email, "" when none is remembered. */
    abstract fun getValue(): String

    abstract fun getFirstName(): String
    abstract fun getLastName(): String
    abstract fun getUsername(): String

    /** "First Last" of the signed-in user, the username when no name is saved. */
    abstract fun getDisplayName(): String

    /** The first name for the drawer's greeting, the display name when no first name is saved. */
    abstract fun getWelcomeName(): String

    /** Makes the account region with this market code the current one; silent skips the announcement. */
    abstract fun selectMarket(silent: Boolean, marketCode: String?)

    /** The text the app is shared with. */
    abstract fun getShareContent(): String

    /** Whether the landing page hides its cards. */
    abstract fun isHideCards(): Boolean

    /** The preferred branch id as a number, 0 when none is set. */
    abstract fun getDefaultBranchId(): Int

    /** The address to open for a link (own back-end links carry the session). */
    abstract fun resolve(url: String?): String?

    abstract fun wasPromptShown(): Boolean
    abstract fun setPromptShown()
    abstract fun shouldShowBanner(): Boolean
    abstract fun setShowBanner(show: Boolean)

    /** Records the answer to the notification permission request. */
    abstract fun setNotificationGranted(granted: Boolean)

    /** A text describing the session state for the debug panel. */
    abstract fun getSessionState(withDetails: Boolean): String

    /** Whether prices can be shown. */
    abstract fun isPricingEnabled(): Boolean

    /** Quantity a price is asked for when the user typed none. */
    abstract fun getDefaultQuantity(): Int?

    abstract fun isPriceVisible(): Boolean
    abstract fun isPricingPromptShown(): Boolean
    abstract fun markPricingPromptShown()

    /** Milliseconds to wait before prices are asked for. */
    abstract fun getPricingDelay(): Long

    /** Seconds between refreshes of search results. */
    abstract fun getRefreshInterval(): Int

    /** The search the session is filtered by (its query is the text last searched for). */
    abstract fun getSearchFilter(): SearchFilter

    /** What the customer may do: order with an e-commerce account; a guest may sign in for pricing. */
    fun getEntitlements(): Entitlements = Entitlements(
        canOrder = cartSession == AccountType.E_COMMERCE,
        canRequestPricing = cartSession == AccountType.GUEST,
    )

    /** The cart permission of the account in use. */
    fun getAccount(): AccountAccess = AccountAccess(canAddToCart = cartSession == AccountType.E_COMMERCE)

    /** The session settings: pricing is enabled while a preferred branch is set. */
    fun getSettings(): SessionSettings = SessionSettings(pricingEnabled = isPricingEnabled())
}
