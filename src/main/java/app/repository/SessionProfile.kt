package app.repository

/**
 * The state a session refresh left behind: reloginRequired is set when the refresh was refused
 * (not a network failure), so only a new sign-in can renew the session.
 */
class SessionProfile {
    @JvmField
    @Volatile
    var reloginRequired: Boolean = false
}
