package app.auth.api

import app.auth2.CognitoHeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OkHttpClient for the Auth0 DWT retrieval endpoint.
 *
 * This client returns a **new** [OkHttpClient] from each [build] call,
 * carrying a [CognitoHeaderInterceptor] configured with the given
 * Cognito ID token.
 *
 * @param logging the raw [HttpLoggingInterceptor] to add
 *        to each built client.
 */
open class CognitoPasswordHttpClient(
    private val logging: HttpLoggingInterceptor
) : OkHttpClient() {

    /**
     * Builds a new [OkHttpClient] with a [CognitoHeaderInterceptor]
     * configured for the given Cognito ID token.
     *
     * @param cognitoIdToken the user's raw Cognito ID token JWT.
     */
    fun build(cognitoIdToken: String): OkHttpClient {
        // Every call returns an independent client bound to this token. The Cognito interceptor
        // runs before logging, so logged requests already show its changes.
        return OkHttpClient.Builder()
            .addInterceptor(CognitoHeaderInterceptor(cognitoIdToken = cognitoIdToken))
            .addInterceptor(logging)
            .build()
    }
}
