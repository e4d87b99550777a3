/*
 * Retrofit declarations posting usage data to one tracking path; trackUsage keeps the full HTTP
 * Response with status and headers, while trackUsageSimple yields only the parsed body.
 */
package app.usage

import io.reactivex.rxjava3.core.Single
import tracking.SimpleUsageRequest
import tracking.UsageRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface UsageTrackingService {
    @POST("/apps/contractor_assist/v1/UsageTracking")
    fun trackUsage(@Body usageTrackingRequestBody: UsageRequest): Single<Response<Any>>

    @POST("/apps/contractor_assist/v1/UsageTracking")
    fun trackUsageSimple(@Body usageTrackingRequestBody: SimpleUsageRequest): Single<Any>
}
