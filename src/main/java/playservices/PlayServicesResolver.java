/*
 * Maps the outcome of PlayServicesClient.verify to a code: 0 when it returns normally, 1 for a
 * repairable error, 2 when services are not available.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import services.PlayServicesClient;

class PlayServicesResolver {
    static int resolveStatus(Context context) {
        try {
            PlayServicesClient.verify(context);
            return 0;
        } catch (GooglePlayServicesRepairableException e) {
            return 1;
        } catch (GooglePlayServicesNotAvailableException e) {
            return 2;
        }
    }
}
