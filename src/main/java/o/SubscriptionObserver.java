/*
 * Callback that receives a subscription change carrying the old and new state.
 */
package o;

public interface SubscriptionObserver {
    void onOSSubscriptionChanged(SubscriptionStateChanges stateChanges);
}
