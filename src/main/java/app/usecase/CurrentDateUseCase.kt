/*
 * Called as a function, returning a Calendar for the current date.
 */
package app.usecase

import java.util.Calendar

interface CurrentDateUseCase {
    operator fun invoke(): Calendar
}
