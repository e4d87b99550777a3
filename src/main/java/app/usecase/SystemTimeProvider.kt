/*
 * Returns wall-clock milliseconds since the Unix epoch from System.currentTimeMillis.
 */
package app.usecase

class SystemTimeProvider : TimeProvider {
    override operator fun invoke(): Long = System.currentTimeMillis()
}
