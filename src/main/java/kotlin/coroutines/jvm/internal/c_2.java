package kotlin.coroutines.jvm.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;

/**
 * Continuation that can be intercepted (the standard library's ContinuationImpl under its
 * shortened name): intercepted() asks the context's interceptor once and keeps its answer.
 */
public abstract class c_2 implements Continuation<Object> {

    private Continuation<Object> intercepted;

    public final Continuation<Object> intercepted() {
        Continuation<Object> result = intercepted;
        if (result == null) {
            ContinuationInterceptor interceptor =
                    getContext().get(ContinuationInterceptor.Key);
            result = interceptor != null ? interceptor.interceptContinuation(this) : this;
            intercepted = result;
        }
        return result;
    }
}
