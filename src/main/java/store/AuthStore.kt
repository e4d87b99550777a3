package store

/**
 * Where the app keeps what it knows about the user's sign-in between launches.
 */
interface AuthStore
