package rx;

/**
 * RxJava 1 {@link Subscription} under its shortened name.
 */
public interface k_2 extends Subscription {

    /**
     * Gives a plain Subscription this type.
     */
    static k_2 of(final Subscription subscription) {
        if (subscription instanceof k_2) {
            return (k_2) subscription;
        }
        return new k_2() {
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
