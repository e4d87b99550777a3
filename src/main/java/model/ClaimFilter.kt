package model

/**
 * Filter applied to the warranty claims list; stored as JSON.
 */
class ClaimFilter
