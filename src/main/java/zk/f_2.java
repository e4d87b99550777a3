package zk;

import kotlin.Lazy;

/**
 * Kotlin {@link Lazy} under its shortened name: a value resolved on first getValue().
 */
public interface f_2<T> extends Lazy<T> {
}
