/*
 * Implements the Navigator interface by mapping each screen to the activity class that shows it,
 * so callers can open screens without depending on those activity classes directly. Most members
 * only build an explicit Intent for one activity or ask whether a given activity or context is an
 * instance of one; a few delegate to a static method on the target activity instead of returning
 * an intent. View-holder creation and one intent come from objects resolved from Koin at call
 * time, and the detail openers accept Any and cast it to the concrete model type.
 */
package ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import org.koin.java.KoinJavaComponent
import com.dallaria.presentation.activity.WarrantyFragmentActivity
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity
import com.selveno.domain.models.genericLayout.GenericModuleData
import com.selveno.domain.models.orders.ExpressOrder
import com.selveno.domain.models.stock.stockCardList.StockListItem
import com.selveno.presentation.activity.AhriFragmentActivity
import com.selveno.presentation.activity.BranchInformationActivity
import com.selveno.presentation.activity.ClaimsFragmentActivity
import com.selveno.presentation.activity.DailyGiveawayActivity
import com.selveno.presentation.activity.DocumentViewingActivity
import com.selveno.presentation.activity.ExpressOrderDetailsActivity
import com.selveno.presentation.activity.FeedbackActivity
import com.selveno.presentation.activity.InboxActivity
import com.selveno.presentation.activity.ScanAndStockFragmentActivity
import com.selveno.presentation.activity.ScannerActivity
import com.selveno.presentation.activity.SearchActivity
import com.selveno.presentation.activity.SearchResultsActivity
import com.selveno.presentation.activity.SettingPageActivity
import com.selveno.presentation.activity.StockOrderHistoryDetailActivity
import com.selveno.presentation.activity.TruckListActivity
import com.selveno.presentation.activity.TruckStockListExportActivity
import com.selveno.presentation.activity.WebViewActivity
import com.selveno.presentation.activity.landingpage.AhriPageActivity
import com.selveno.presentation.activity.landingpage.AuthenticationPageActivity
import com.selveno.presentation.activity.landingpage.CalculatorsPageActivity
import com.selveno.presentation.activity.landingpage.ClaimsPageActivity
import com.selveno.presentation.activity.landingpage.DailyGiveawayPageActivity
import com.selveno.presentation.activity.landingpage.DocumentsPageActivity
import com.selveno.presentation.activity.landingpage.DynamicPageActivity
import com.selveno.presentation.activity.landingpage.ExpressOrderActivity
import com.selveno.presentation.activity.landingpage.HomePageActivity
import com.selveno.presentation.activity.landingpage.LeaderBoardPageActivity
import com.selveno.presentation.activity.landingpage.PartsListPageActivity
import com.selveno.presentation.activity.landingpage.ProductPageActivity
import com.selveno.presentation.activity.landingpage.StockPageActivity
import com.selveno.presentation.activity.landingpage.WarrantyPageActivity
import com.selveno.presentation.productSearch.ProductFiltersActivity
import landing.LandingType
import modules.ViewHolderFactory
import navigation.IntentProvider
import navigation.Navigator

/**
 * Holds no state, so one instance can be shared and every call is independent of earlier ones.
 */
class AppNavigator : Navigator {
    /**
     * Starting is delegated to the activity's own start method, unlike dailyGiveawayPageIntent
     * below, which only builds an intent for the caller to launch.
     */
    override fun startDailyGiveawayPage(context: Context) = DailyGiveawayPageActivity.start(context)
    override fun stockPageIntent(context: Context) =
        Intent(context, StockPageActivity::class.java)

    /**
     * True for StockPageActivity and any subclass, since it is an instance check.
     */
    override fun isStockPage(activity: Activity): Boolean =
        activity is StockPageActivity

    /** Home's landing bundle; callers opening another landing type put their own in its place. */
    override fun homePageIntent(context: Context) =
        Intent(context, HomePageActivity::class.java).apply {
            // The landing type travels inside a nested Bundle under "bundleKey" rather than as a
            // top-level extra, so the receiving side must read that bundle first and then
            // "landingTypeKey" from it.
            val bundle = Bundle()
            bundle.putSerializable("landingTypeKey", LandingType.HOME)
            putExtra("bundleKey", bundle)
        }

    /**
     * Takes a Context rather than an Activity, so an application context or a wrapper around the
     * home activity yields false.
     */
    override fun isHomePage(context: Context): Boolean =
        context is HomePageActivity

    override fun isDailyGiveawayPage(activity: Activity): Boolean =
        activity is DailyGiveawayPageActivity

    /**
     * Like most intent builders here, it adds no extras or flags, so any data the screen needs is
     * put on the returned intent by the caller.
     */
    override fun expressOrderIntent(context: Context) =
        Intent(context, ExpressOrderActivity::class.java)

    /**
     * Goes through ExpressOrderActivity.start, while expressOrderIntent above returns an intent
     * for the caller to launch or adjust.
     */
    override fun startExpressOrder(context: Context) = ExpressOrderActivity.start(context)

    override fun leaderBoardPageIntent(context: Context) =
        Intent(context, LeaderBoardPageActivity::class.java)

    override fun dynamicPageIntent(context: Context) =
        Intent(context, DynamicPageActivity::class.java)

    override fun claimsPageIntent(context: Context) =
        Intent(context, ClaimsPageActivity::class.java)

    override fun calculatorsPageIntent(context: Context) =
        Intent(context, CalculatorsPageActivity::class.java)

    override fun settingPageIntent(context: Context) =
        Intent(context, SettingPageActivity::class.java)

    override fun dailyGiveawayPageIntent(context: Context) =
        Intent(context, DailyGiveawayPageActivity::class.java)

    override fun authenticationPageIntent(context: Context) =
        Intent(context, AuthenticationPageActivity::class.java).apply {
            // Same nested bundle layout as homePageIntent, with the AUTHENTICATION landing type.
            val bundle = Bundle()
            bundle.putSerializable("landingTypeKey", LandingType.AUTHENTICATION)
            putExtra("bundleKey", bundle)
            // FLAG_ACTIVITY_NO_HISTORY keeps the authentication page out of the back stack once
            // the user leaves it, so Back does not return to it.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        }

    override fun ahriPageIntent(context: Context) =
        Intent(context, AhriPageActivity::class.java)

    override fun warrantyPageIntent(context: Context) =
        Intent(context, WarrantyPageActivity::class.java)

    /**
     * The entitlement (warranty) search and its results; the caller names the first page with the
     * "currentFragment" extra ("entitlementSearch").
     */
    fun getEntitlementIntent(context: Context) =
        Intent(context, WarrantyFragmentActivity::class.java)

    override fun partsListPageIntent(context: Context) =
        Intent(context, PartsListPageActivity::class.java)

    override fun documentsPageIntent(context: Context) =
        Intent(context, DocumentsPageActivity::class.java)

    override fun productPageIntent(context: Context) =
        Intent(context, ProductPageActivity::class.java)

    override fun isProductPage(activity: Activity): Boolean =
        activity is ProductPageActivity

    override fun inboxIntent(context: Context) = Intent(context, InboxActivity::class.java)
    override fun truckListIntent(context: Context): Intent =
        Intent(context, TruckListActivity::class.java)

    override fun truckStockListExportIntent(context: Context): Intent =
        Intent(context, TruckStockListExportActivity::class.java)

    override fun scanAndStockIntent(context: Context): Intent =
        Intent(context, ScanAndStockFragmentActivity::class.java)

    override fun scannerIntent(context: Context): Intent =
        Intent(context, ScannerActivity::class.java)

    override fun documentViewingIntent(context: Context) =
        Intent(context, DocumentViewingActivity::class.java)

    override fun productDetailsIntent(context: Context) =
        Intent(context, ProductDetailsFragmentActivity::class.java)

    override fun feedbackIntent(context: Context) =
        Intent(context, FeedbackActivity::class.java)

    override fun searchResultsIntent(context: Context) =
        Intent(context, SearchResultsActivity::class.java)

    override fun searchIntent(context: Context) =
        Intent(context, SearchActivity::class.java)

    override fun claimsFragmentIntent(context: Context) =
        Intent(context, ClaimsFragmentActivity::class.java)

    override fun webViewIntent(context: Context) =
        Intent(context, WebViewActivity::class.java)

    /**
     * The factory is looked up on every call rather than cached, so it must already be registered
     * in Koin or the lookup throws; the navigator only forwards the four arguments and returns
     * whatever holder the factory builds.
     */
    override fun createViewHolder(
        view: View,
        lifecycleOwner: LifecycleOwner,
        activity: Activity,
        genericModuleData: GenericModuleData
    ): RecyclerView.ViewHolder {
        // The factory is resolved from the dependency container
        return KoinJavaComponent.get<ViewHolderFactory>(ViewHolderFactory::class.java)
            .create(view, lifecycleOwner, activity, genericModuleData)
    }

    /**
     * The context argument is not used; the intent comes entirely from the IntentProvider resolved
     * from Koin on each call.
     */
    override fun providedIntent(context: Context) =
        KoinJavaComponent.get<IntentProvider>(IntentProvider::class.java).createIntent()

    override fun ahriFragmentIntent(context: Context) =
        Intent(context, AhriFragmentActivity::class.java)

    override fun dailyGiveawayActivityIntent(context: Context) =
        Intent(context, DailyGiveawayActivity::class.java)

    override fun dailyGiveawayRegisterIntent(context: Context): Intent =
        DailyGiveawayActivity.getDailyGiveawayIntentToGoToRegister(context)

    /**
     * Same static builder as the one-argument overload, with launchHomeActivityOnBack passed
     * through unchanged.
     */
    override fun dailyGiveawayRegisterIntent(context: Context, launchHomeActivityOnBack: Boolean): Intent =
        DailyGiveawayActivity.getDailyGiveawayIntentToGoToRegister(context, launchHomeActivityOnBack)

    override fun branchInformationIntent(context: Context) =
        Intent(context, BranchInformationActivity::class.java)

    /**
     * Delegates to the filters activity's own factory method instead of building the intent here.
     */
    override fun productFiltersIntent(context: Context) =
        ProductFiltersActivity.createIntent(context)

    /**
     * The parameter is Any in the interface; any value other than an ExpressOrder makes this cast
     * throw ClassCastException before the details call is made.
     */
    override fun openExpressOrderDetails(context: Context, expressOrder: Any) {
        ExpressOrderDetailsActivity.openDetails(
            context,
            expressOrder as ExpressOrder,
        )
    }

    /**
     * Same pattern with StockListItem: the cast throws for any other type before the detail screen
     * is launched.
     */
    override fun openStockOrderHistoryDetail(context: Context, item: Any) {
        StockOrderHistoryDetailActivity.launch(
            context,
            item as StockListItem
        )
    }

    /**
     * Builds a fresh ExpressOrder holding only orderId and isHistory, leaving its other fields at
     * their defaults, and hands it to openOrderDetails with the third argument true; unlike
     * openExpressOrderDetails, which passes a full order to openDetails, this path starts from an
     * id alone.
     */
    override fun openExpressOrder(context: Context, orderId: String, isHistory: Boolean) {
        ExpressOrderDetailsActivity.openOrderDetails(
            context,
            ExpressOrder().also {
                it.orderId = orderId
                it.isHistory = isHistory
            }, true
        )
    }

    /**
     * The referral code is handed straight to DailyGiveawayActivity.startWithReferral; this method
     * returns Unit, so no intent reaches the caller.
     */
    override fun openDailyGiveaway(context: Context, referralCode: String) {
        DailyGiveawayActivity.startWithReferral(context, referralCode)
    }
}
