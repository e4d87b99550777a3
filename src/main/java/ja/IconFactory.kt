package ja

import androidx.annotation.DrawableRes
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * Makes map marker icons from drawable resources.
 */
object IconFactory {

    @JvmStatic
    fun create(@DrawableRes id: Int): Icon = BitmapDescriptorFactory.fromResource(id)
}
