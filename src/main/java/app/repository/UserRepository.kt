package app.repository

import app.session.CustomerSessionManager

/**
 * The user's session state as the use cases read it: the app's session, [CustomerSessionManager]
 * (a [RelayState]), with the profile, contact and logout members the use cases call.
 */
typealias UserRepository = CustomerSessionManager
