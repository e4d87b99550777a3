package model

/**
 * One line item of an order submitted for dockside pickup.
 */
class OrderLineItem
