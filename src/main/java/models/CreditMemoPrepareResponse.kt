package models

/**
 * Response of preparing a credit memo for a warranty claim.
 */
class CreditMemoPrepareResponse
