package landing;

/**
 * Which landing page a landing screen shows. Saved state stores the ordinal, so new constants go
 * at the end.
 */
public enum LandingType {
    HOME,
    PRODUCT,
    DOCUMENTS,
    STOCKS,
    WARRANTY,
    CLAIMS,
    AHRI,
    PARTSLIST,
    DYNAMIC,
    AUTHENTICATION,
    DAILY_GIVEAWAY,
    CALCULATORS,
    EXPRESS_ORDER,
    LEADER_BOARD,
    RALDALIX,
    QR_PAYMENTS,
    RHEEM_CLAIMS
}
