package app.auth.api

import app.auth.model.RsaKeyResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.POST

/**
 * Retrofit API that fetches the RSA public key.
 */
interface RsaKeyApi {

    /**
     * Wrapped in Response so that non-2xx statuses arrive as values, not as stream errors.
     */
    @POST("rsa_pk")
    fun fetchRsaKey(): Single<Response<RsaKeyResponse>>
}
