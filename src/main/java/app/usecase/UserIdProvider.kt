package app.usecase

/** Returns the user identifier. */
interface UserIdProvider {
    /**
     * Non-null return; UserIdResolver passes the repository value straight through.
     */
    operator fun invoke(): String
}
