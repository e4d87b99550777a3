package models

/**
 * Values the warranty claims list can be filtered by.
 */
class FilterValues
