/*
 * Adds the subscription key, business-unit and Cognito token headers to each outgoing OkHttp
 * request.
 */
package app.auth2

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the same headers as [HeaderInterceptor] plus the Cognito token header.
 */
class CognitoHeaderInterceptor(
    private val conduitBu: String = "CE",
    private val cognitoIdToken: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // header() replaces any existing header of the same name, so these three headers always
        // carry these values.
        val request = original.newBuilder()
            .header("WSO-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
            .header("x-conduit-bu", conduitBu)
            .header("cognito-token", cognitoIdToken)
            .build()
        return chain.proceed(request)
    }
}
