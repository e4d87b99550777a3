package app.dalratro.models

/**
 * Kind of row in the pickup list: a notification setting, a pickup order, or an additional order.
 */
enum class DalratroItemType {
    DALRATRO_NOTIFICATION_TYPE,
    DALRATRO_PICKUP_ORDER,
    DALRATRO_ADDITIONAL_ORDER
}
