package com.selveno.domain.models.giveaway;

import com.google.gson.annotations.SerializedName;

/**
 * A past winner of the daily giveaway: name and photo.
 */
public class DailyGiveawayPastWinner {

    public String name;

    @SerializedName("image_url")
    public String imageUrl;
}
