/*
 * Declares a Retrofit endpoint that posts a CognitoPasswordRequestBody to auth0_get_dwt and emits
 * the whole Response, wrapping an Auth0DwtResponse, as a Single.
 */
package app.auth.api

import app.auth.model.Auth0DwtResponse
import app.auth.model.CognitoPasswordRequestBody
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit API interface for Auth0 DWT retrieval.
 */
interface Auth0DwtApi {

    @POST("auth0_get_dwt")
    fun requestDwt(
        @Body cognitoPasswordRequestBody: CognitoPasswordRequestBody
    ): Single<Response<Auth0DwtResponse>>
}
