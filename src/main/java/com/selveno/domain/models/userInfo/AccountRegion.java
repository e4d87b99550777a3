package com.selveno.domain.models.userInfo;

import com.google.gson.annotations.SerializedName;

/**
 * A region (market) of a customer account, with its market code and website.
 */
public class AccountRegion {

    @SerializedName("market_code")
    public String marketCode;

    @SerializedName("website_url")
    public String websiteUrl;
}
