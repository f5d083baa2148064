/*
 * Permission-specific StateChanges; passes its from and to states straight up.
 */
package o;

public class PermissionStateChanges extends StateChanges {
    public PermissionStateChanges(ObservedState from, ObservedState to) {
        super(from, to);
    }
}
