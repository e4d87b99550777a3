package models

/**
 * Response of creating a sales order for warranty claims.
 */
class SalesOrderCreateResponse
