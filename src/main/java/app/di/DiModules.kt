/*
 * Registers one Koin module that binds account, session, branch, order, search and QR-payment
 * interfaces to their implementations. Most bindings are singletons built on the customer session
 * manager (aliased RelayState), TokenSource, BranchSource or ExpressOrderSource. A few are
 * factories that build a new object on every lookup, and three view models are declared. Koin runs
 * each definition's lambda only when that type is first requested and resolves its get() calls at
 * that moment, so declaration order inside the block never matters. RelayState, TokenSource,
 * BranchSource, SearchSource, ExpressOrderSource, AppInfoProvider and Context are fetched with
 * get() but not declared here, so the running Koin application has to supply them before any
 * dependent definition is requested.
 */
package app.di

import android.content.Context
import app.config.AppInfoProvider
import com.selveno.presentation.productSearch.ProductFiltersViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import app.repository.BranchSource
import app.repository.ExpressOrderSource
import app.session.CustomerSessionManager as RelayState
import app.repository.SearchSource
import app.repository.TokenSource
import app.usecase.ValidationStateSource as AccountEligibilityCheck
import app.usecase.AccountEligibilityChecker
import app.usecase.AccountNumberListUseCase
import app.usecase.AccountNumberListUseCaseImpl
import app.usecase.AccountNumberProvider
import app.usecase.AccountNumberResolver
import usecase.AccountNumberUseCase
import app.usecase.AccountNumberUseCaseImpl
import app.usecase.AccountRegistrationRequired
import app.usecase.AccountRegistrationRequiredUseCase
import app.usecase.AnalyticsTracker
import app.usecase.AssistIdentifiers
import app.usecase.BranchIdUseCase
import app.usecase.BranchIdUseCaseImpl
import app.usecase.BranchInfoUseCase
import app.usecase.BranchInfoUseCaseImpl
import app.usecase.BranchLocator
import app.usecase.BranchLocatorImpl
import app.usecase.CachedRegionSource
import app.usecase.CurrentDateUseCase as CalendarProvider
import app.usecase.CompanyNameProvider
import app.usecase.CompanyNameUseCase
import app.usecase.ContractorAssistEnabled
import app.usecase.ContractorAssistEnabledUseCase
import app.usecase.ContractorAssistIdSource
import app.usecase.ContractorAssistIdUseCase
import app.usecase.ContractorAssistSetupUseCase
import app.usecase.ContractorIdUseCaseImpl
import app.usecase.CustomerInfoLoader
import app.usecase.CustomerInfoProvider
import app.usecase.CustomerProfileProvider
import app.usecase.CustomerProfileUseCase
import app.usecase.ECommerceRegionCodeProvider
import app.usecase.EmailSetter
import app.usecase.EmailValidator
import app.usecase.EmailValidatorImpl
import app.usecase.ExpressOrderFetcher
import app.usecase.ExpressOrderLookupUseCase
import app.usecase.FacetSearchSource
import app.usecase.FacetSearchUseCase
import app.usecase.LogoutAreaSaver
import app.usecase.LogoutHandler
import app.usecase.NoOpAnalyticsTracker
import app.usecase.NotificationSettingsUseCase
import app.usecase.NotificationSettingsUseCaseImpl
import app.usecase.OrderActionsUseCase
import app.usecase.OrderActionsUseCaseImpl
import app.usecase.OrderChannelUseCase
import app.usecase.OrderChannelUseCaseImpl
import app.usecase.OrderEligibilityChecker
import app.usecase.OrderEligibilityCheckerImpl
import app.usecase.PhoneNumberSetter
import app.usecase.PrimaryAccountProvider
import app.usecase.PrimaryAccountResolver
import app.usecase.RegionCodeProvider
import app.usecase.RegionCodeValidity
import app.usecase.RegionCodeValidator
import app.usecase.SystemCalendarProvider
import app.usecase.SystemTimeProvider
import app.usecase.TimeProvider
import app.usecase.UserAuthenticatedUseCase
import app.usecase.UserAuthenticatedUseCaseImpl
import app.usecase.UserECommerceUseCase
import app.usecase.UserECommerceUseCaseImpl
import app.usecase.UserEmailLookupUseCase
import app.usecase.UserEmailProvider
import app.usecase.UserEmailSetter
import app.usecase.UserFullNameProvider
import app.usecase.UserIdProvider
import app.usecase.UserIdResolver
import app.usecase.UserIdUseCase
import app.usecase.UserLogoutAreaSaver
import app.usecase.UserLogoutHandler
import app.usecase.UserMarker
import app.usecase.UserNameProvider
import app.usecase.UserPhoneNumberSetter
import app.usecase.UserPhoneUseCase
import app.usecase.UserPhoneUseCaseImpl
import app.usecase.UserRoleUseCase
import app.usecase.UserRoleUseCaseImpl
import app.usecase.UserTypeProvider
import app.usecase.UserTypeResolver
import app.usecase.VehicleTypeProvider
import app.usecase.VehicleTypeUseCase

/**
 * Loading this module only records definitions; no implementation is constructed until Koin is
 * asked for its bound type.
 */
val module: Module =
    module {
        // RelayState and AccountEligibilityCheck are import aliases for CustomerSessionManager and
        // ValidationStateSource. Every get<RelayState>() below therefore receives the same session
        // object.
        single<CustomerProfileProvider> { CustomerProfileUseCase(get<RelayState>()) }
        single<ExpressOrderFetcher> { ExpressOrderLookupUseCase(get<ExpressOrderSource>()) }
        // Asks for five bindings, some declared further down, which works because of lazy
        // resolution. The get() arguments are passed by position, so their order must match the
        // OrderActionsUseCaseImpl constructor.
        single<OrderActionsUseCase> { OrderActionsUseCaseImpl(get<ExpressOrderSource>(), get<UserIdUseCase>(), get<CachedRegionSource>(), get<UserAuthenticatedUseCase>(), get<RegionCodeProvider>()) }
        // Reads from TokenSource rather than session state, as do the two ContractorAssist
        // bindings below.
        single<UserIdUseCase> { ContractorIdUseCaseImpl(get<TokenSource>()) }
        // Requesting UserEmailLookupUseCase yields a UserFullNameProvider. Callers see only the
        // interface, so the implementation can be swapped here without touching them.
        single<UserEmailLookupUseCase> { UserFullNameProvider(get<RelayState>(), get<UserAuthenticatedUseCase>()) }
        single<UserAuthenticatedUseCase> { UserAuthenticatedUseCaseImpl(get<RelayState>()) }
        // get<Context>() resolves to the context registered through Koin's androidContext when
        // Koin is started; without it this lookup throws.
        single<UserMarker> { ContractorAssistSetupUseCase(get<Context>(), get<RelayState>()) }
        single<CachedRegionSource> { UserEmailProvider(get<RelayState>()) }
        single<NotificationSettingsUseCase> { NotificationSettingsUseCaseImpl(get<RelayState>()) }
        single<VehicleTypeProvider> { VehicleTypeUseCase(get<RelayState>()) }
        single<UserPhoneUseCase> { UserPhoneUseCaseImpl(get<RelayState>()) }
        single<CompanyNameProvider> { CompanyNameUseCase(get<RelayState>()) }
        single<EmailValidator> { EmailValidatorImpl(get<RelayState>()) }
        single<EmailSetter> { UserEmailSetter(get<RelayState>()) }
        single<BranchInfoUseCase> { BranchInfoUseCaseImpl(get<BranchSource>()) }
        single<RegionCodeProvider> { ECommerceRegionCodeProvider(get<RelayState>()) }
        // Receives the same RegionCodeProvider singleton that OrderActionsUseCaseImpl gets, so
        // both work from one region-code source.
        single<RegionCodeValidity> { RegionCodeValidator(get<RegionCodeProvider>()) }
        single<UserECommerceUseCase> { UserECommerceUseCaseImpl(get<RelayState>()) }
        // Depends on CustomerInfoProvider, which is declared on the next line.
        single<AccountNumberListUseCase> { AccountNumberListUseCaseImpl(get<ExpressOrderSource>(), get<CustomerInfoProvider>()) }
        single<CustomerInfoProvider> { CustomerInfoLoader(get<RelayState>()) }
        single<AssistIdentifiers> { UserNameProvider(get<RelayState>()) }
        single<UserIdProvider> { UserIdResolver(get<RelayState>()) }
        single<CalendarProvider> { SystemCalendarProvider(get<Context>(), get<AppInfoProvider>()) }
        // Builds on three other singletons. Its own instance is then shared by
        // OrderChannelUseCaseImpl, whose only other dependency is UserECommerceUseCase.
        single<AccountEligibilityCheck> { AccountEligibilityChecker(get<UserAuthenticatedUseCase>(), get<AccountNumberListUseCase>(), get<UserECommerceUseCase>()) }
        single<ContractorAssistIdSource> { ContractorAssistIdUseCase(get<TokenSource>()) }
        single<ContractorAssistEnabled> { ContractorAssistEnabledUseCase(get<TokenSource>()) }
        single<BranchLocator> { BranchLocatorImpl(get<BranchSource>()) }
        single<BranchIdUseCase> { BranchIdUseCaseImpl(get<BranchSource>()) }
        single<OrderChannelUseCase> { OrderChannelUseCaseImpl(get<UserECommerceUseCase>(), get<AccountEligibilityCheck>()) }
        single<LogoutHandler> { UserLogoutHandler(get<RelayState>()) }
        single<LogoutAreaSaver> { UserLogoutAreaSaver(get<RelayState>()) }
        // AccountNumberUseCase is imported from the usecase package, not app.usecase, unlike its
        // implementation.
        single<AccountNumberUseCase> { AccountNumberUseCaseImpl(get<AccountNumberListUseCase>(), get<UserIdProvider>()) }
        single<UserTypeProvider> { UserTypeResolver(get<UserAuthenticatedUseCase>(), get<UserECommerceUseCase>()) }
        single<AccountNumberProvider> { AccountNumberResolver(get<CustomerInfoProvider>()) }
        single<PrimaryAccountProvider> { PrimaryAccountResolver(get<CustomerInfoProvider>()) }
        // Built with no dependencies, so it can be created before any session or token state
        // exists.
        single<AnalyticsTracker> { NoOpAnalyticsTracker() }
        single<FacetSearchSource> { FacetSearchUseCase(get<SearchSource>()) }
        single<OrderEligibilityChecker> { OrderEligibilityCheckerImpl() }

        // Per-call services (Factory scope)
        factory<TimeProvider> { SystemTimeProvider() }
        // As a factory, each injection gets a new setter, but all of them wrap the one shared
        // RelayState.
        factory<PhoneNumberSetter> { UserPhoneNumberSetter(get<RelayState>()) }
        // A new instance is created on each lookup, while its four dependencies are the shared
        // singletons above.
        factory<AccountRegistrationRequired> { AccountRegistrationRequiredUseCase(get<RelayState>(), get<UserAuthenticatedUseCase>(), get<UserECommerceUseCase>(), get<AccountNumberListUseCase>()) }

        // Still a single instance even though it sits after the factory definitions; placement in
        // the block does not change scope.
        single<UserRoleUseCase> { UserRoleUseCaseImpl(get<RelayState>(), get<UserAuthenticatedUseCase>()) }

        // Product search
        viewModel { ProductFiltersViewModel(androidContext(), get(), get(), get()) }

        // QR payment: the payment summary and delete calls, the payment gateway's form token
        single<service.PaymentService> { app.payment.PaymentServiceImpl(get()) }
        // Wraps a Retrofit-created PaymentGatewayApi client built against
        // config.AppConstants.BASE_URL. The RxJava3 call adapter lets the API's methods return
        // RxJava types. The untyped get() is inferred from the createWithAdapter parameter type.
        single<service.AuthorizeService> {
            payment.authorize.AuthorizeServiceImpl(
                network.RetrofitFactory.createWithAdapter(app.payment.PaymentGatewayApi::class.java, config.AppConstants.BASE_URL,
                    get(), retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory.create())
            )
        }
        // The SDK wrapper is given the application context through androidContext().
        single<service.AuthorizeNetSdk> { app.payment.AuthorizeNetSdkImpl(androidContext()) }
        // Its three untyped get() calls are resolved from the QrPaymentRepositoryImpl constructor
        // parameter types, so each type must have exactly one binding.
        single<service.AuthorizeNetRepository> { payment.authorize.QrPaymentRepositoryImpl(get(), get(), get()) }
        // No merchant login is stored on the device (nothing saves the QR-pay credentials).
        factory { model.MerchantCredentials("") }
        // This and the next three payment use cases are factories, so each view-model creation
        // gets its own instances.
        factory { paymentusecase.GetPaymentSummaryUseCase(get()) }
        factory { paymentusecase.GetPaymentsPageFormTokenUseCase(get(), get(), get()) }
        factory { paymentusecase.IsRegionCodeRequiredForPaymentUseCase() }
        factory { paymentusecase.DeleteQrPayUseCase(get(), get()) }
        // Takes the context plus ten get() calls resolved by constructor parameter type. Adding or
        // removing a constructor parameter requires adjusting the get() count here to match.
        viewModel { com.elvevo.presentation.paymentsummary.PaymentSummaryViewModel(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // Both use cases are constructed directly instead of looked up, so they bypass Koin. Only
        // the argument to GetPaymentQrCodeInDebugPanelUseCase comes from the graph.
        viewModel { com.elvevo.presentation.qrscan.ScanQrViewModel(usecase.IsQrCodeValidForPaymentsUseCase(), usecase.GetPaymentQrCodeInDebugPanelUseCase(get())) }
    }
