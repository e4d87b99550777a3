package app.coroutines

/** Uses the continuation's own intercepted form when it provides one, otherwise this continuation. */
public fun <T> kotlin.coroutines.Continuation<T>.intercepted(): kotlin.coroutines.Continuation<T> =
    (this as? kotlin.coroutines.jvm.internal.c_2)?.intercepted() ?: this
