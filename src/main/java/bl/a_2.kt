package bl

/** Kotlin coroutine Continuation under its shortened name. */
typealias a_2<T> = kotlin.coroutines.Continuation<T>
