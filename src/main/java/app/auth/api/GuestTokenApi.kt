package app.auth.api

import app.auth.model.GuestTokenResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.POST

/**
 * Retrofit interface for fetching a guest token.
 */
interface GuestTokenApi {

    /**
     * Wrapped in Response so that non-2xx statuses arrive as values, not as stream errors.
     */
    @POST("guest_token")
    fun fetchGuestToken(): Single<Response<GuestTokenResponse>>
}
