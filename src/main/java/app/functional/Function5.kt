package app.functional

import function.FunctionBase

/**
 * arity 5
 */
interface Function5<P1, P2, P3, P4, P5, R> : FunctionBase<R> {
}
