package models

/**
 * Criteria of a sales order search.
 */
class SearchOrderCriteria
