/*
 * A contract that returns a non-null label string.
 */
package app.usecase

interface LabelSource {
    fun getLabel(): String
}
