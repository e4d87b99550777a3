package com.es.CEdev.models.branch;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A branch (store) as kept for the user's preferred branch: id, name, region and position.
 */
public class Branch implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("region")
    public String region;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("distance")
    public Double distance;
}
