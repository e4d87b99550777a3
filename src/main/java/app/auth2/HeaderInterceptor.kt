package app.auth2

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the API subscription key and the conduit BU header to every request.
 *
 * @param conduitBu value of the x-conduit-bu header (default "CE")
 */
class HeaderInterceptor(private val conduitBu: String = "CE") :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // header() replaces any existing value with the same name, so these override headers the
        // caller already set.
        val request = original.newBuilder()
            .header("WSO-Subscription-Key", "YOUR_SUBSCRIPTION_KEY")
            .header("x-conduit-bu", conduitBu)
            .build()
        return chain.proceed(request)
    }
}
