package ja

/**
 * A map marker icon.
 */
typealias Icon = com.google.android.gms.maps.model.BitmapDescriptor
