package model

/**
 * Response of a vehicle location update.
 */
class VehiclePosition
