package notification

import app.notifications.NotificationRequest

/**
 * Request body for loading a user's notification subscriptions: user identifier (email, or
 * "Guest: id" for guests), customer id, source screen, brand and region. It is the order
 * notification request the orders repository sends.
 */
typealias NotificationSubscriptionRequestBody = NotificationRequest
