package app.auth.api

import network.RetrofitFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import app.azure.AzureConstants as AppSettings

/**
 * Builds Retrofit [Auth0DwtApi] services backed by [CognitoPasswordHttpClient].
 */
class RetrofitCognitoPasswordApiFactory(
    private val cognitoPasswordHttpClient: CognitoPasswordHttpClient
) : CognitoPasswordApiFactory {

    /**
     * Creates a new [Auth0DwtApi] for the given Cognito ID token.
     *
     * @param cognitoIdToken the user's Cognito ID token, passed to
     *        the HTTP client built for this service.
     */
    override fun createApi(cognitoIdToken: String): Auth0DwtApi {
        // Each call builds a fresh client and service with the token fixed inside. A changed token
        // needs another createApi call, and nothing is cached between calls.
        return RetrofitFactory.createRetrofitService(
            Auth0DwtApi::class.java,
            AppSettings.AZURE_CURRENT_BASE_URL,
            cognitoPasswordHttpClient.build(cognitoIdToken),
            RxJava3CallAdapterFactory.create()
        )
    }
}
