/*
 * Registers one Koin module, authModule, that wires the authentication and session stack as
 * singletons. It covers session management, local credential storage, the remote data source, an
 * Auth0-backed order service, secure credential storage and Retrofit API clients. Most
 * dependencies are resolved with get() by type when an instance is first requested, so each
 * requested type must be registered in some loaded module. Several definitions call
 * androidContext(), so Koin must be started with an Android context.
 */
package app.di4

import app.account.Account2
import app.auth.api.AuthenticationApiClient
import app.auth.api.AzureAuthenticationApiClient
import app.auth.api.CognitoPasswordApiFactory
import app.auth.api.CognitoPasswordHttpClient
import app.auth.api.RetrofitCognitoPasswordApiFactory
import app.auth.api.SecureHttpClient
import app.auth2.HeaderInterceptor
import app.auth3.Auth0ServiceImpl
import app.auth3.CognitoAuthRepository
import app.azure.AzureConstants
import config.AppConstants
import app.dalratro.data.DalratroDataSource
import app.dalratro.data.DalratroRepository
import app.dalratro.data.DalratroSessionManager
import app.dalratro.data.DalratroStorage
import app.dalratro.data.OrderService
import network.RetrofitFactory.createRetrofitService
import app.repository.RelayState
import app.session.AuthRepositoryImpl
import app.session.CustomerSessionManager
import app.storage2.SharedPreferencesStore
import auth.local.AuthLocalDataSourceImpl
import auth.local.AuthPreferences
import auth.local.AuthPreferencesImpl
import app.auth2.AuthRemoteDataSource
import app.storage2.KeyValueStore
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.SecureCredentialsManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * Holds the module as a property so app startup can pass it to Koin's module list.
 */
object AppModules {

    /**
     * Each single is created lazily on its first resolution and then cached, so all consumers
     * share one instance for the life of the Koin container.
     */
    val authModule = module {
        single { Account2(ctx = androidContext()) }
        // Consumers ask for the DalratroSessionManager interface and receive AuthRepositoryImpl;
        // all seven named arguments are resolved by their parameter types.
        single<DalratroSessionManager> {
            AuthRepositoryImpl(
                authRemoteDataSource = get(),
                authLocalDataSource = get(),
                credentialsManager = get(),
                logger = get(),
                authInterface = get(),
                timeProvider = get(),
                jwtToEmail = get()
            )
        }
        single<DalratroStorage> {
            AuthLocalDataSourceImpl(
                sharedPreferences = get(),
                credentialsManager = get(),
                getCurrentTimeInMillisUseCase = get(),
                logger = get()
            )
        }
        single<DalratroRepository> {
            AuthRemoteDataSource(
                ctx = androidContext(),
                orderService = get(),
                dalratroDataSource = get(),
                connectivityService = get(),
                authInterface = get(),
                logger = get()
            )
        }
        single<OrderService> {
            Auth0ServiceImpl(
                context = androidContext(),
                account = get(),
                authenticationApiClient = get(),
                logger = get()
            )
        }
        // Positional get() calls resolve by the constructor's parameter types, so reordering or
        // overloading that constructor changes what is injected.
        single<SecureCredentialsManager> {
            SecureCredentialsManager(
                androidContext(),
                get(),
                get()
            )
        }
        // KeyValueStore is backed by SharedPreferencesStore, built from the application context.
        single<KeyValueStore> { SharedPreferencesStore(androidContext()) }
        single<AuthenticationAPIClient> {
            AuthenticationAPIClient(
                get()
            )
        }
        single<DalratroDataSource> {
            CognitoAuthRepository(
                authenticationApiClient = get(),
                guestTokenApiClient = get(),
                cognitoPasswordApiClientHelper = get()
            )
        }
        single { HeaderInterceptor() }
        // The logging parameter is resolved by type, and this client is later injected into the
        // Cognito password API factory.
        single { CognitoPasswordHttpClient(logging = get()) }

        // The context is resolved with get(), which works because androidContext() also registers
        // the Context in Koin.
        single<AuthPreferences> {
            AuthPreferencesImpl(
                context = get(),
                sharedPreferencesWrapper = get()
            )
        }

        // The interceptors run in the order they are added, so the logging interceptor sees each
        // request before the second interceptor.
        single<AuthenticationApiClient> {
            createRetrofitService(
                AuthenticationApiClient::class.java,
                AppConstants.LAMBDA_BASE_URL,
                OkHttpClient.Builder()
                    .addInterceptor(get(HttpLoggingInterceptor::class.java) as Interceptor)
                    .addInterceptor(get() as Interceptor)
                    .build(),
                RxJava3CallAdapterFactory.create()
            )
        }
        // Uses the Azure base URL and the OkHttpClient produced by SecureHttpClient.build2(),
        // which is built from two injected dependencies.
        single<AzureAuthenticationApiClient> {
            val client = SecureHttpClient(get(), get())
            createRetrofitService(
                AzureAuthenticationApiClient::class.java,
                AzureConstants.AZURE_CURRENT_BASE_URL,
                client.build2(),
                RxJava3CallAdapterFactory.create()
            )
        }

        // The bind call makes this one instance resolvable both as RelayState and as
        // CustomerSessionManager, so both lookups share the same state.
        single<RelayState> {
            CustomerSessionManager(
                androidContext(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        } bind CustomerSessionManager::class

        // The factory receives the CognitoPasswordHttpClient singleton that is declared above.
        single<CognitoPasswordApiFactory> {
            RetrofitCognitoPasswordApiFactory(
                cognitoPasswordHttpClient = get()
            )
        }
    }
}
