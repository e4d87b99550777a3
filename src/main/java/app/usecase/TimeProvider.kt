/*
 * An injectable millisecond clock, implemented by SystemTimeProvider.
 */
package app.usecase

interface TimeProvider {
    operator fun invoke(): Long
}
