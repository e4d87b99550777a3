package com.selveno.domain.models.giveaway;

/**
 * Kind of bonus entry recorded for the daily giveaway: a feature card or a sponsor card.
 */
public enum GiveawayAction {
    FEATURE,
    SPONSOR
}
