package android.support.v4.h;

/**
 * The support library's Pair under its older shortened name. The shortened field names are
 * swapped against the type order: b holds the first value (type F), a the second (type S).
 */
public class j<F, S> {

    /** second */
    public final S a;
    /** first */
    public final F b;

    public j(F first, S second) {
        this.b = first;
        this.a = second;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof j)) {
            return false;
        }
        j<?, ?> pair = (j<?, ?>) other;
        return (a == null ? pair.a == null : a.equals(pair.a))
                && (b == null ? pair.b == null : b.equals(pair.b));
    }

    @Override
    public int hashCode() {
        return (a == null ? 0 : a.hashCode()) ^ (b == null ? 0 : b.hashCode());
    }
}
