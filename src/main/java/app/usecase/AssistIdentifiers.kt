package app.usecase

/**
 * Both token getters have non-null return types; neither may return null.
 */
interface AssistIdentifiers {
    fun getPrimaryToken(): String
    fun getSecondaryToken(): String
}
