/*
 * Declares the repository contract for authentication. It repeats the data source's three calls
 * and adds two ways to log in, one from an activity and one from an email and password, each
 * giving Credentials as a Single.
 */
package app.dalratro.data

import androidx.appcompat.app.AppCompatActivity
import auth.model.CognitoPassword
import auth.model.GuestTokenData
import io.reactivex.rxjava3.core.Single
import session.Credentials

interface DalratroRepository {
    fun getPublicRsaKey(): Single<String>

    fun getGuestToken(): Single<GuestTokenData>

    /**
     * Unlike the other methods, this login needs a live AppCompatActivity, so it can only be
     * called from the UI side.
     */
    fun login(activity: AppCompatActivity): Single<Credentials>

    /**
     * Every argument is required, as in DalratroDataSource.getEncryptedCognitoPassword.
     */
    fun getEncryptedCognitoPassword(userEmail: String, appId: String, encryptedRequest: String, cognitoIdToken: String): Single<CognitoPassword>

    fun loginUsingUserNameAndPassword(userEmail: String, password: String): Single<Credentials>
}
