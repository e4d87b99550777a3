package com.selveno.domain.models.userInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Settings stored for the user on the back end: app language and market.
 */
public class UserInfoSettings {

    @SerializedName("app_language")
    public String appLanguage;

    @SerializedName("app_market")
    public String appMarket;
}
