package com.selveno.domain.models.giveaway;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily giveaway leader board: whether the user is a member, their entry count and the
 * listed members.
 */
public class DailyGiveawayLeaderBoard {

    @SerializedName("is_member")
    public Boolean isMember;

    @SerializedName("entry_count")
    public Integer entryCount;

    public List<DailyGiveawayLeaderBoardMember> members = new ArrayList<>();
}
