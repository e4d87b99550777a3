/*
 * Gson request body for posting a claim: a fresh instance has an empty username, an empty
 * manufacturer list, save set to true and a new Claim, while claimId stays null.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClaimBodyPostModel {
    @SerializedName("claim_id")
    public Integer claimId;
    @SerializedName("username")
    public String username = "";
    @SerializedName("manufacturer_id")
    public List<String> manufacturer = new ArrayList<>();
    @SerializedName("save")
    public Boolean save = true;
    @SerializedName("claim")
    public Claim claim = new Claim();
}
