package models

/**
 * Response of validating a credit memo or a new order for a warranty claim.
 */
class CreditMemoValidateResponse
