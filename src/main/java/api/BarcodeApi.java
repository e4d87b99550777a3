/*
 * Retrofit endpoint that fetches barcode rules once as an RxJava 1 Observable.
 */
package api;

import com.selveno.domain.models.barcodeRules.BarcodeRules;

import retrofit2.http.GET;

public interface BarcodeApi {

    @GET("api/barcode/metadata")
    rx.Observable<BarcodeRules> getBarcodeMetadata();
}
