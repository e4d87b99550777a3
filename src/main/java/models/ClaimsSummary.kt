package models

/**
 * Summary of the user's warranty claims.
 */
class ClaimsSummary
