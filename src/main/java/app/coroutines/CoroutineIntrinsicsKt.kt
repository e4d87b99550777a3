package app.coroutines

/** Uses the continuation's own intercepted form when it provides one, otherwise this continuation. */
public fun <T> bl.a_2<T>.intercepted(): bl.a_2<T> =
    (this as? kotlin.coroutines.jvm.internal.c_2)?.intercepted() ?: this
