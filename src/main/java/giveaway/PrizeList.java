package giveaway;

/**
 * All prizes of the daily giveaway.
 */
public class PrizeList {

}
