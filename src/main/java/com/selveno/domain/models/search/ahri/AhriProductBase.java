package com.selveno.domain.models.search.ahri;

import com.google.gson.annotations.SerializedName;

/**
 * A product of an AHRI system (condenser, evaporator, furnace): its model number and MPN.
 */
public class AhriProductBase {

    @SerializedName("model_number")
    public String modelNumber;

    public String mpn;
}
