package models

/**
 * Details of one warranty claim item.
 */
class ItemDetail
