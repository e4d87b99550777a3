/*
 * Declares the current token, whether the user is authenticated, and a Single that emits a token.
 */
package app.repository

import io.reactivex.rxjava3.core.Single

interface TokenSource {
    val token: String
    val isAuthenticated: Boolean
    fun observeToken(): Single<String>
}
