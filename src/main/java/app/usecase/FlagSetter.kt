/*
 * A contract for storing a single Boolean flag.
 */
package app.usecase

interface FlagSetter {
    fun setFlag(flag: Boolean)
}
