package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoard;

/**
 * Response of the daily giveaway leaderboard request.
 */
public class LeaderBoardResponse {

    @SerializedName("leader_board")
    @Expose
    public DailyGiveawayLeaderBoard leaderBoard;

}
