package app.coroutine

/**
 * Receives the outcome of a suspended computation through [resumeWith].
 */
public interface Resumption<in T> {
    /**
     * The context this resumption belongs to.
     */
    public val context: ContextValue

    /**
     * Resumes with a successful or failed [result].
     */
    public fun resumeWith(result: Result<T>)
}
