package g;

import rx.Subscription;

/**
 * RxJava 1 {@link Subscription} under its older shortened name; d_ hands on to unsubscribe.
 */
public interface l extends Subscription {

    /** unsubscribe */
    default void d_() {
        unsubscribe();
    }

    /**
     * Gives a plain Subscription this type.
     */
    static l of(final Subscription subscription) {
        if (subscription instanceof l) {
            return (l) subscription;
        }
        return new l() {
            @Override
            public void unsubscribe() {
                subscription.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return subscription.isUnsubscribed();
            }
        };
    }
}
