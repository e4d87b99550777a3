/*
 * Gson model that holds the daily giveaway leaderboard under the JSON key leader_board.
 */
package giveaway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoard;

/**
 * The daily giveaway leaderboard.
 */
public class Leaderboard {

    /**
     * Stays null when the key is absent.
     */
    @SerializedName("leader_board")
    @Expose
    public DailyGiveawayLeaderBoard leaderBoard;

}
