package app.coroutines

/** Placeholder for the result of an intrinsic invocation that does not have result yet. */
public val COROUTINE_SUSPENDED: Any get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
