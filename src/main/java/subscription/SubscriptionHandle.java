package subscription;

import org.reactivestreams.Subscription;

/**
 * Handle of a running stream through which the consumer requests items or cancels
 * (a Reactive Streams {@link Subscription}).
 */
public interface SubscriptionHandle extends Subscription {
}
