/*
 * Supplies the current Calendar by delegating to AppInfoProvider.getCalendar with the injected
 * context on each call.
 */
package app.usecase

import android.content.Context
import app.config.AppInfoProvider
import java.util.Calendar

class SystemCalendarProvider(
    private val context: Context,
    private val utilityInterface: AppInfoProvider
) : CurrentDateUseCase {
    override fun invoke(): Calendar = utilityInterface.getCalendar(context)
}
