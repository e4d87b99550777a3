package datamodule

import android.content.Context
import api.BarcodeApi
import api.ModuleApi
import api.ProductApi
import api.SearchApi
import api.StockApi
import app.account.Account2
import app.auth.api.GuestTokenApi
import app.auth.api.RsaKeyApi
import app.auth2.HeaderInterceptor
import app.config.AppInfoProvider
import app.contractor.AirshipController
import com.urbanairship.UAirship
import app.contractor.AnalyticsController
import app.contractor.BarcodeRulesController
import app.contractor.BranchRepository
import app.contractor.ClaimRepository
import app.contractor.ContractorAssistController
import app.contractor.EntitlementPopUpController
import app.contractor.FlagStore
import app.contractor.GenericPageController
import app.contractor.GetAccountNumberListUseCase
import app.contractor.GiveawayRepository
import app.contractor.InventoryStockRepository
import app.contractor.LoginNavigator
import app.contractor.OrdersController
import app.contractor.PartsListController
import app.contractor.ProductDetailController
import app.contractor.SearchController
import app.contractor.web.BaseWebViewClient
import app.contractor.web.DefaultWebViewClient
import app.contractor.web.ImageLoader
import app.contractor.web.LocationProvider
import app.contractor.web.Utility
import app.jwt.GetEmailFromJwtUseCase
import app.repository.BranchSource
import app.repository.ExpressOrderSource
import app.repository.RelayState
import app.repository.SearchSource
import app.repository.SessionPreferences
import app.repository.StockSource
import app.repository.TokenSource
import app.session.UserSession
import app.usage.UsageService
import app.usage.UsageTrackingService
import app.usecase.FlagSetter
import app.usecase.NotificationSubscriptionUseCase
import app.usecase.PathResolver
import com.auth0.android.Auth0
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.auth0.android.authentication.storage.Storage
import com.es.CEdev.utils.PermissionHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.AppConstants
import domain.UrlResolver
import helpers.PermissionChecker
import io.reactivex.rxjava3.core.Completable
import navigation.ClaimsDashboardFactory
import navigation.MapIntentFactory
import navigation.WingmanNavigator
import network.ConnectivityService
import network.RetrofitFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.AppPreferences
import schedulers.IoScheduler
import schedulers.MainScheduler
import ui.AppNavigator
import usecase.CalendarProvider
import java.util.concurrent.TimeUnit
import app.dalratro.data.DalratroSessionManager
import app.dalratro.ui.DalratroStatusViewHolder
import app.session.CustomerSessionManager
import com.es.CEdev.framework.AuthenticationViewModel
import modules.ViewHolderFactory
import v2.UserWebOnlyViewModel
import viewmodel.CheckIsUserAllowedToCheckInViewModel
import viewmodel.CheckIsUserEcommerceViewModel
import viewmodels.DocksideOrderViewModel
import viewmodels.MustSignInViewModel
import app.cyvora.BranchInfoSupplier
import app.cyvora.DalratroApi
import app.cyvora.DalratroFacade
import app.cyvora.DalratroFacadeImpl
import com.es.CEdev.utils.RequestInterceptor
import viewmodel.CancelDocksidePickupViewModel
import viewmodel.CheckBranchRangeViewModel
import viewmodels.DocksidePickupViewModel
import viewmodels.DocksideUnauthorizedViewModel
import app.raldalix.CaseImageUploader
import app.raldalix.CaseImageUploaderImpl
import app.raldalix.CaseWithPhoneCreator
import app.raldalix.CaseWithPhoneCreatorImpl
import app.raldalix.client.RaldalixApi
import app.raldalix.client.RaldalixApiImpl
import eo.RaldalixService
import repository.WingmanRepository
import repository.WingmanRepositoryImpl
import selveno.raldalix.presentation.ui.addimages.UploadImagesViewModel
import selveno.raldalix.presentation.ui.videochatform.RaldalixRequestVideoChatViewModel

/**
 * The Koin module of the app's data layer: preferences, the contractor-assist session, branches,
 * claims, giveaway and flags, the controllers behind the screens, and the REST clients, all
 * pointed at [AppConstants.BASE_URL].
 */
fun createDataModule(): Module = module {
    // Storage and session
    single { AppPreferences(androidContext(), get()) }
    single { ConnectivityService() }
    single { ContractorAssistController(androidContext(), get(), get()) }
    single<TokenSource> { get<ContractorAssistController>() }
    single { BranchRepository(androidContext(), get(), get()) }
    single<BranchSource> { get<BranchRepository>() }
    single { ClaimRepository(androidContext(), get(), get()) }
    single { GiveawayRepository(androidContext(), get(), get()) }
    single { FlagStore(androidContext(), get()) }
    single { UserSession(androidContext()) }
    single<SessionPreferences> { get<RelayState>() }
    single { GetEmailFromJwtUseCase() }
    single { SessionCheck(get(), get(), get()) }
    single<NotificationSubscriptionUseCase> { get<SessionCheck>() }
    single<FlagSetter> { get<SessionCheck>() }
    single { GetAccountNumberListUseCase(get(), get(), get()) }
    single { LoginNavigator() }

    // Controllers and helpers of the screens
    // The push SDK's shared instance is handed to the controller, whose channel and tag calls use it.
    single { AirshipController(androidContext()).apply { airship = UAirship.O(); registerMessageCenterListener() } }
    single { AnalyticsController(androidContext()) }
    single { BarcodeRulesController(androidContext(), IoScheduler.io(), MainScheduler.mainThread()) }
    single<AppInfoProvider> { Utility() }
    single { GenericPageController(androidContext(), IoScheduler.io(), MainScheduler.mainThread(), get()) }
    single { InventoryStockRepository(androidContext()) }
    single<StockSource> { get<InventoryStockRepository>() }
    single { OrdersController(androidContext()) }
    single<ExpressOrderSource> { get<OrdersController>() }
    single { PartsListController(androidContext()) }
    single { ProductDetailController(androidContext(), get()) }
    single { SearchController(androidContext()) }
    single<SearchSource> { get<SearchController>() }
    single { EntitlementPopUpController(androidContext()) }
    factory<BaseWebViewClient> { params ->
        // The optional parameter tells whether the page is part of the web store experience,
        // where the loader is shown while pages redirect.
        val webExperience = if (params.size() > 0) params.get<Boolean>(0) else true
        DefaultWebViewClient(androidContext(), get()).apply { redirectEnabled = webExperience }
    }
    single { ImageLoader(androidContext()) }
    single { LocationProvider(getKoin()) }
    single { PermissionChecker(androidContext()) }
    single { PermissionHelper(androidContext()) }
    single { PathResolver() }
    single { UrlResolver() }
    single { MapIntentFactory(androidContext()) }
    single { WingmanNavigator(androidContext()) }
    single { ClaimsDashboardFactory() }
    single { AppNavigator() }
    single { FirebaseCrashlytics.getInstance() }
    viewModel { CalendarProvider(androidApplication()) }

    // The drawer's log-out model, the landing page's pickup status card and the view models of the
    // pickup screens whose sources are declared in app.di
    single { AuthenticationViewModel(get<DalratroSessionManager>()) }
    single<ViewHolderFactory> {
        ViewHolderFactory { view, owner, activity, data -> DalratroStatusViewHolder(view, owner, activity, data) }
    }
    viewModel { CheckIsUserEcommerceViewModel(get()) }
    viewModel { UserWebOnlyViewModel(get()) }
    viewModel { MustSignInViewModel(get()) }
    viewModel { CheckIsUserAllowedToCheckInViewModel(get<CustomerSessionManager>(), get()) }
    viewModel { DocksideOrderViewModel(androidContext(), get(), get(), get()) }

    // Dock pickup: its back-end calls (with the session's token), the pickup branch and the screens' view models
    single { RetrofitFactory.create(DalratroApi::class.java, AppConstants.BU_SPECIFIC_CURRENT_API, OkHttpClient.Builder().addInterceptor(RequestInterceptor(androidContext())).build()) }
    single<DalratroFacade> { DalratroFacadeImpl(androidContext(), get(), get()) }
    single<BranchInfoSupplier> { object : BranchInfoSupplier { override fun invoke() = get<DalratroFacade>().getBranchInformation() } }
    viewModel { CheckBranchRangeViewModel(get()) }
    viewModel { CancelDocksidePickupViewModel(get()) }
    viewModel { DocksidePickupViewModel(get()) }
    viewModel { DocksideUnauthorizedViewModel(androidContext(), get(), get(), get()) }

    // Network
    single { HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC } }
    single<Interceptor> { HeaderInterceptor() }
    // A fresh builder for every caller, who adds its own interceptors and timeouts.
    factory { OkHttpClient.Builder() }
    single {
        OkHttpClient.Builder()
            .addInterceptor(get<Interceptor>())
            .addInterceptor(get<HttpLoggingInterceptor>())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    single { RetrofitFactory.create(StockApi::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    single { RetrofitFactory.create(SearchApi::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    single { RetrofitFactory.create(ProductApi::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    single { RetrofitFactory.create(BarcodeApi::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    // Landing pages' cards (with the session's token: a page may hold cards for the signed-in user)
    single { RetrofitFactory.create(ModuleApi::class.java, AppConstants.BASE_URL, get<OkHttpClient>().newBuilder().addInterceptor(RequestInterceptor(androidContext())).build()) }
    single { RetrofitFactory.create(UsageService::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    single { RetrofitFactory.create(UsageTrackingService::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    single { RetrofitFactory.create(RsaKeyApi::class.java, AppConstants.LAMBDA_BASE_URL, get<OkHttpClient>()) }
    single { RetrofitFactory.create(GuestTokenApi::class.java, AppConstants.LAMBDA_BASE_URL, get<OkHttpClient>()) }

    // Auth0 sign-in storage
    single<Auth0> { get<Account2>() }
    single<Storage> { SharedPreferencesStorage(androidContext()) }

    // Support video-chat requests and case photos
    single { RetrofitFactory.create(RaldalixService::class.java, AppConstants.BASE_URL, get<OkHttpClient>()) }
    single<RaldalixApi> { RaldalixApiImpl(get()) }
    single<WingmanRepository> { WingmanRepositoryImpl(get()) }
    single<CaseWithPhoneCreator> { CaseWithPhoneCreatorImpl(get(), get(), get(), get(), get()) }
    single<CaseImageUploader> { CaseImageUploaderImpl(get()) }
    viewModel { RaldalixRequestVideoChatViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { UploadImagesViewModel(get(), get()) }
}

/**
 * The session check of the splash screen, and the guest-mode switch it is retried with: a
 * sign-in whose token is gone, or a retry in guest mode, starts the session over as a guest.
 * A session without a token gets a guest token from the back end; a refusal or no answer fails
 * the check, so that the splash offers a retry.
 */
class SessionCheck(
    private val session: RelayState,
    private val controller: ContractorAssistController,
    private val guestTokens: GuestTokenApi,
) : NotificationSubscriptionUseCase, FlagSetter {

    @Volatile
    private var guestRequested = false

    /** Asks the next check to start over as a guest. */
    override fun setFlag(flag: Boolean) {
        guestRequested = flag
    }

    /** Completes once the stored session is usable; the session is reset where it is not. */
    override fun invoke(): Completable = Completable.fromAction {
        val expired = session.isLoggedIn() && session.authToken.isEmpty()
        if (guestRequested || expired) {
            session.reset()
            guestRequested = false
        }
        controller.configureEnvironment()
    }.andThen(Completable.defer {
        if (session.authToken.isNotEmpty()) {
            Completable.complete()
        } else {
            guestTokens.fetchGuestToken().flatMapCompletable { response ->
                val token = response.body()?.accessToken
                if (!response.isSuccessful || token.isNullOrEmpty()) {
                    Completable.error(IllegalStateException("The guest token was refused (" + response.code() + ")"))
                } else {
                    Completable.fromAction { session.setSessionToken(token) }
                }
            }
        }
    })
}
