package app.contractor.web;

import com.es.CEdev.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * The map pins of the branch map: the pin of a branch, and the pin of the branch the user
 * tapped. Only valid once the map is ready (the maps library must be initialised).
 */
public final class PinIconProvider {

    private PinIconProvider() {
    }

    /** Pin of a branch that is not selected. */
    public static BitmapDescriptor defaultIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.pin_inactive);
    }

    /** Pin of the selected branch. */
    public static BitmapDescriptor selectedIcon() {
        return BitmapDescriptorFactory.fromResource(R.drawable.pin_active);
    }
}
