/*
 * Gson wrapper that reads a list of Claim objects from the data field.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClaimsModelData {

    @SerializedName("data")
    public List<Claim> claimModelList;
}
