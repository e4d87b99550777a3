package core;

import kotlin.Lazy;

/**
 * Value resolved on first use and kept afterwards; a {@link kotlin.Lazy}.
 */
public interface LazyValue<T> extends Lazy<T> {
}
