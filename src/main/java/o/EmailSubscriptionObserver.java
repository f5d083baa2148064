/*
 * Callback interface that receives the before and after states of a subscription change.
 */
package o;

public interface EmailSubscriptionObserver {
    void onOSEmailSubscriptionChanged(EmailSubscriptionStateChanges stateChanges);
}
