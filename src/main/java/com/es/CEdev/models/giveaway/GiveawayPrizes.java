package com.es.CEdev.models.giveaway;

import models.DailyGiveaway;

/**
 * Prizes of the daily giveaway, as answered by the prize service.
 */
public class GiveawayPrizes {

    /**
     * The prizes, in the order they are given away (field prizes). It is the prize-screen argument
     * type of the newer giveaway screens, so it travels in a Bundle under "dailyGiveawayPrizes"
     * as a Serializable.
     */
    public static class PrizeList extends DailyGiveaway.PrizesArgs {

        private static final long serialVersionUID = 1L;
    }
}
