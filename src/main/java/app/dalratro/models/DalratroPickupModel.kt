package app.dalratro.models

/**
 * A row of the pickup list is a dockside pickup model.
 */
typealias DalratroPickupModel = model.DocksidePickupModel
