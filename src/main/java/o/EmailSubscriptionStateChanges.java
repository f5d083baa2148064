/*
 * Carries the previous and new ObservedState, handing both to the StateChanges constructor.
 */
package o;

public class EmailSubscriptionStateChanges extends StateChanges {
    public EmailSubscriptionStateChanges(ObservedState from, ObservedState to) {
        super(from, to);
    }
}
