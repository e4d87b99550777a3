package model

/**
 * A customer found by a customer search.
 */
class Customer
