package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Daily giveaway data handed between giveaway screens.
 */
public class DailyGiveaway {

    private DailyGiveaway() {
    }

    /**
     * Arguments of the prizes screen: the giveaway's prizes.
     */
    public static class PrizesArgs implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("prizes")
        @Expose
        public List<GiveawayPrize> prizes;
    }
}
