package cl;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Kotlin coroutine markers under their shortened name; COROUTINE_SUSPENDED is the standard
 * library's own marker object, so identity checks against it hold.
 */
public final class a_2 {

    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private a_2() {
    }
}
