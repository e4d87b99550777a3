/*
 * Declares a one-parameter function type whose operator invoke returns R.
 */
package app.functional

import function.FunctionBase

/**
 * arity 1
 */
interface Function1<P1, R> : FunctionBase<R> {
    operator fun invoke(v1: P1): R
}
