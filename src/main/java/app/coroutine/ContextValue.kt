package app.coroutine

public interface ContextValue {

    /**
     * Looks up an element by its key and returns null when absent.
     */
    public operator fun <E : Element> get(key: Key<E>): E?

    public interface Key<E : Element>

    /**
     * An element of a [ContextValue]; each element is a context by itself.
     */
    public interface Element : ContextValue

}
