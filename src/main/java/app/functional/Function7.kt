package app.functional

import function.FunctionBase

/**
 * arity 7
 */
interface Function7<P1, P2, P3, P4, P5, P6, P7, R> : FunctionBase<R> {
}
