/*
 * Declares a zero-argument function type; calling invoke() yields an R.
 */
package app.functional

import function.FunctionBase

interface Function0<R> : FunctionBase<R> {
    operator fun invoke(): R
}
