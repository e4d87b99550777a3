package com.selveno.domain.models.userInfo;

import com.google.gson.annotations.SerializedName;


/**
 * Response of the customer info request: the signed-in customer's accounts.
 */
public class CustomerInfo {

    @SerializedName("data")
    public CustomerInfoData data;
}
