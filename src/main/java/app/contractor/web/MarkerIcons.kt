/*
 * Provides marker icons for the active and inactive pin drawables, each built by passing the
 * drawable id to IconFactory.create.
 */
package app.contractor.web

import androidx.annotation.DrawableRes
import ja.IconFactory
import n3.DrawableIds

class MarkerIcons {

    companion object {

        @JvmStatic
        fun activeIcon(): ja.Icon = iconFor(DrawableIds.pin_active)

        @JvmStatic
        fun inactiveIcon(): ja.Icon = iconFor(DrawableIds.pin_inactive)

        private fun iconFor(@DrawableRes id: Int) = IconFactory.create(id)
    }
}
