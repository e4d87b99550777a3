/*
 * Declares the status lookup plus session-id storage; saveSessionId needs a Context, while
 * getSessionId reads the id back without one.
 */
package app.cyvora

import android.content.Context
import io.reactivex.rxjava3.core.Single
import model.DocksideStatus
import model.DocksideStatusRequest

interface DalratroRepository {
    fun getDalratroStatus(request: DocksideStatusRequest): Single<DocksideStatus>
    fun saveSessionId(context: Context, sessionId: String)
    fun getSessionId(): String
}
