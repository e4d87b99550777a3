/*
 * Builds the ordered list of localized labels for the search sections from string resources. It
 * adds the map entry only when the injected MapIntentFactory reports that it is available. Each
 * call returns a new list.
 */
package app.contractor.web

import android.content.Context
import org.koin.java.KoinJavaComponent
import navigation.MapIntentFactory
import res.StringIds

object SearchLabels {
    @JvmStatic
    fun getSearchLabels(context: Context): ArrayList<String> {
        val stringList: ArrayList<String> = ArrayList()
        // The factory is fetched from Koin on every call, so availability is checked again each
        // time.
        val mapIntentFactory: MapIntentFactory = KoinJavaComponent.get(MapIntentFactory::class.java)
        stringList.add(context.getResources().getString(StringIds.productsLabel))
        stringList.add(context.getResources().getString(StringIds.ordersLabel))
        stringList.add(context.getResources().getString(StringIds.quotesLabel))
        stringList.add(context.getResources().getString(StringIds.invoicesLabel))
        stringList.add(context.getResources().getString(StringIds.accountLabel))
        stringList.add(context.getResources().getString(StringIds.stockLabel))
        stringList.add(context.getResources().getString(StringIds.warrantyLabel))
        stringList.add(context.getResources().getString(StringIds.trainingLabel))
        // The map label falls between training and help. With it the list has 13 entries and help
        // sits at index 9; without it there are 12 and help is at index 8.
        if (mapIntentFactory.isAvailable()) {
            stringList.add(context.getResources().getString(mapIntentFactory.getTitleRes()))
        }

        stringList.add(context.getResources().getString(StringIds.helpLabel))

        stringList.add(context.getResources().getString(StringIds.settingsLabel))
        stringList.add(context.getResources().getString(StringIds.feedbackLabel))
        stringList.add(context.getResources().getString(StringIds.aboutLabel))
        stringList.add(context.getResources().getString(StringIds.logoutLabel))
        return ArrayList<String>(stringList)
    }
}
