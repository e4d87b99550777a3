package com.es.CEdev.models.branch;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full details of one branch as answered by the branch service: address, contact, position and
 * opening hours.
 */
public class BranchDetails implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("address1")
    public String address1;

    @SerializedName("address2")
    public String address2;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("zip")
    public String zip;

    @SerializedName("region")
    public String region;

    @SerializedName("phone")
    public String phone;

    @SerializedName("fax")
    public String fax;

    @SerializedName("email")
    public String email;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("distance")
    public Double distance;

    /** Opening hours, one line per day or day range, for example "Mon-Fri 7:00 AM - 5:00 PM". */
    @SerializedName("hours")
    public List<String> hours = new ArrayList<>();
}
