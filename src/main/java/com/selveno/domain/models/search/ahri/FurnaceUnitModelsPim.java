package com.selveno.domain.models.search.ahri;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import rx.Observable;

/**
 * The furnace unit of an AHRI matched system: model number, description and package dimensions. The
 * inventory and pricing requests for the unit are attached by the app and are not part of the
 * JSON.
 */
public class FurnaceUnitModelsPim {

    @SerializedName("model_number")
    public String modelNumber;

    public String description;

    public Double length;

    public Double width;

    public Double height;

    public transient Observable<DataInventory> inventoryRequest;

    public transient Observable<DataPricing> pricingRequest;
}
