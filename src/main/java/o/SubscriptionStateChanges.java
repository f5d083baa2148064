/*
 * Subscription-specific StateChanges; passes its from and to states straight up.
 */
package o;

public class SubscriptionStateChanges extends StateChanges {
    public SubscriptionStateChanges(ObservedState from, ObservedState to) {
        super(from, to);
    }
}
