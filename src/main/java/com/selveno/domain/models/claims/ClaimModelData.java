/*
 * Gson wrapper that reads a single Claim from the JSON data field.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.SerializedName;

public class ClaimModelData {

    @SerializedName("data")
    public Claim claimModel;
}
