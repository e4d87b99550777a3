package app.auth.api

import app.auth2.HeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OkHttpClient used to build Retrofit instances with a header interceptor
 * followed by a logging interceptor.
 *
 * @param logging the raw HttpLoggingInterceptor to add to
 * the Client.
 * @param interceptor HeaderInterceptor added before the logging interceptor.
 */
class SecureHttpClient(
    private val logging: HttpLoggingInterceptor,
    private val interceptor: HeaderInterceptor
): OkHttpClient() {
    /**
     * Returns a new client on every call, and this instance itself carries no interceptors. The
     * header interceptor comes first so that logging sees its changes.
     */
    fun build2(): OkHttpClient {
       return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(logging).build()
    }
}
