package app.coroutine

/**
 * Stored in a context under Key; each wrapped continuation is later handed back for release.
 */
public interface Interceptor : ContextValue.Element {
    /**
     * The key under which an interceptor is stored in a context.
     */
    public companion object Key : ContextValue.Key<Interceptor>

    /**
     * Returns a resumption that wraps the given [continuation].
     */
    public fun <T> interceptContinuation(continuation: Resumption<T>): Resumption<T>

    /**
     * Releases what was attached to an intercepted [continuation].
     */
    public fun releaseInterceptedContinuation(continuation: Resumption<*>)

}
