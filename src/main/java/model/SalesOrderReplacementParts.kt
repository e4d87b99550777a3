package model

/**
 * Replacement parts of a sales order; stored as JSON.
 */
class SalesOrderReplacementParts
