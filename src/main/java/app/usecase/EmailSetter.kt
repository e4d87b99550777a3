/*
 * A contract for storing the user's email address.
 */
package app.usecase

interface EmailSetter {
    fun setEmail(email: String)
}
