package app.usecase

/**
 * Both name getters have non-null return types; neither may return null.
 */
interface AssistIdentifiers {
    fun getFirstName(): String
    fun getLastName(): String
}
