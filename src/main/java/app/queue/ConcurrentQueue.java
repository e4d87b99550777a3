/*
 * Combines an indexed queue and a subscription handle in one type, adding no members.
 */
package app.queue;

import subscription.SubscriptionHandle;

public interface ConcurrentQueue<T> extends
        IndexedQueue<T>,
        SubscriptionHandle {

}
