/*
 * Declares three backend calls, each returning a Single: a public RSA key, a guest token, and an
 * encrypted Cognito password for one user.
 */
package app.dalratro.data

import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single

interface DalratroDataSource {
    fun getPublicRsaKey(): Single<String>

    fun getGuestToken(): Single<GuestTokenData>

    /**
     * All arguments required.
     */
    fun getEncryptedCognitoPassword(userEmail: String, appId: String, encryptedRequest: String, cognitoIdToken: String): Single<CognitoPassword>
}
