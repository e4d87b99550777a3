/*
 * Holds one branch's details as parsed by Gson from either of two key spellings, for example
 * "branch_id" or "id", so answers that name their fields either way fill the same object.
 */
package com.es.CEdev.models.branch;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Full details of one branch as answered by the branch service: address, contact and position.
 */
public class BranchDetails implements Serializable {

    /**
     * Gson reads either key but writes only the first; if a JSON object holds both, the one read
     * last wins.
     */
    @SerializedName(value = "id", alternate = "branch_id")
    public String id;

    @SerializedName(value = "name", alternate = "branch_name")
    public String name;

    @SerializedName(value = "address1", alternate = "address_1")
    public String address1;

    @SerializedName(value = "address2", alternate = "address_2")
    public String address2;

    @SerializedName("city")
    public String city;

    @SerializedName(value = "state", alternate = "state_code")
    public String state;

    @SerializedName(value = "zip", alternate = "postal_code")
    public String zip;

    @SerializedName(value = "region", alternate = "market_code")
    public String region;

    @SerializedName("phone")
    public String phone;

    @SerializedName("fax")
    public String fax;

    @SerializedName("email")
    public String email;

    /**
     * Primitive, so 0.0 when the key is missing, while distance, a Double, stays null.
     */
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("distance")
    public Double distance;
}
