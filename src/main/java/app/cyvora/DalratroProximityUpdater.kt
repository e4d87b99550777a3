/*
 * Sends a proximity update and exposes only completion or failure.
 */
package app.cyvora

import io.reactivex.rxjava3.core.Completable
import model.DocksideProximityRequest

interface DalratroProximityUpdater {
    fun updateProximity(request: DocksideProximityRequest): Completable
}
