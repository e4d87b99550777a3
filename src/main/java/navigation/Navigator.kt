/*
 * One interface for reaching the app's screens, so callers depend on it rather than on activity
 * classes. Most members take a Context and return an Intent for the caller to start or add extras
 * to. The start and open members return Unit, so the caller gets no intent back from them. The is
 * members test a given Activity or Context against a page, and createViewHolder builds
 * landing-page cards from module data. The interface holds no state and its declarations require
 * no order of calls.
 */
package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.selveno.domain.models.genericLayout.GenericModuleData

/**
 * The app's screens: intents to open them, checks of which page an activity is, and starting the
 * screens that need more than an intent.
 */
interface Navigator {

    /**
     * Returns nothing, unlike dailyGiveawayPageIntent, so a caller that must add extras or flags
     * before launching uses the intent method instead.
     */
    fun startDailyGiveawayPage(context: Context)

    fun stockPageIntent(context: Context): Intent

    fun isStockPage(activity: Activity): Boolean

    fun homePageIntent(context: Context): Intent

    /**
     * Takes a Context rather than an Activity like the other page checks, so it can be called with
     * whatever context the caller holds.
     */
    fun isHomePage(context: Context): Boolean

    fun isDailyGiveawayPage(activity: Activity): Boolean

    fun expressOrderIntent(context: Context): Intent

    fun startExpressOrder(context: Context)

    fun leaderBoardPageIntent(context: Context): Intent

    fun dynamicPageIntent(context: Context): Intent

    fun claimsPageIntent(context: Context): Intent

    fun calculatorsPageIntent(context: Context): Intent

    fun settingPageIntent(context: Context): Intent

    fun dailyGiveawayPageIntent(context: Context): Intent

    fun authenticationPageIntent(context: Context): Intent

    fun ahriPageIntent(context: Context): Intent

    fun warrantyPageIntent(context: Context): Intent

    fun partsListPageIntent(context: Context): Intent

    fun documentsPageIntent(context: Context): Intent

    fun productPageIntent(context: Context): Intent

    fun isProductPage(activity: Activity): Boolean

    fun inboxIntent(context: Context): Intent

    fun truckListIntent(context: Context): Intent

    fun truckStockListExportIntent(context: Context): Intent

    fun scanAndStockIntent(context: Context): Intent

    fun scannerIntent(context: Context): Intent

    fun documentViewingIntent(context: Context): Intent

    fun productDetailsIntent(context: Context): Intent

    fun feedbackIntent(context: Context): Intent

    fun searchResultsIntent(context: Context): Intent

    fun searchIntent(context: Context): Intent

    fun claimsFragmentIntent(context: Context): Intent

    fun webViewIntent(context: Context): Intent

    /** The view holder of a landing-page module. */
    fun createViewHolder(
        view: View,
        lifecycleOwner: LifecycleOwner,
        activity: Activity,
        genericModuleData: GenericModuleData
    ): RecyclerView.ViewHolder

    /** The intent supplied by the configured [IntentProvider]. */
    fun providedIntent(context: Context): Intent

    fun ahriFragmentIntent(context: Context): Intent

    fun dailyGiveawayActivityIntent(context: Context): Intent

    fun dailyGiveawayRegisterIntent(context: Context): Intent

    /**
     * Differs from the one-argument overload only by launchHomeActivityOnBack, which that form
     * leaves to the implementation to choose.
     */
    fun dailyGiveawayRegisterIntent(context: Context, launchHomeActivityOnBack: Boolean): Intent

    fun branchInformationIntent(context: Context): Intent

    fun productFiltersIntent(context: Context): Intent

    /** Opens the details of an express order (an ExpressOrder). */
    fun openExpressOrderDetails(context: Context, expressOrder: Any)

    /** Opens the details of a stock order of the history (a StockListItem). */
    fun openStockOrderHistoryDetail(context: Context, item: Any)

    /**
     * Identifies the order by a String id, unlike openExpressOrderDetails, which takes the order
     * object itself as Any.
     */
    fun openExpressOrder(context: Context, orderId: String, isHistory: Boolean)

    /**
     * Unlike startDailyGiveawayPage, this carries a referral code, declared non-null.
     */
    fun openDailyGiveaway(context: Context, referralCode: String)
}
