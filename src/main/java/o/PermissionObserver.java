/*
 * Callback that receives a permission change carrying the old and new state.
 */
package o;

public interface PermissionObserver {
    void onOSPermissionChanged(PermissionStateChanges stateChanges);
}
