/*
 * Declares a three-parameter function type, called through a plain invoke method.
 */
package app.functional

import function.FunctionBase

/**
 * arity 3
 */
interface Function3<P1, P2, P3, R> : FunctionBase<R> {
    fun invoke(p1: P1, p2: P2, p3: P3): R
}
