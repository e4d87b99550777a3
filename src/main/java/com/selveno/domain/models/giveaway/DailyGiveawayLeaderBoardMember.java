package com.selveno.domain.models.giveaway;


/**
 * One row of the daily giveaway leader board: member name and entry count (null when hidden).
 */
public class DailyGiveawayLeaderBoardMember {

    public String name;

    public Integer entries;
}
