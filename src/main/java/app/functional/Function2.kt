/*
 * Declares a two-parameter function type whose operator invoke returns R.
 */
package app.functional

import function.FunctionBase

/**
 * arity 2
 */
interface Function2<P1, P2, R> : FunctionBase<R> {
    operator fun invoke(v1: P1, v2: P2): R
}
