package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push service's observer registry: keeps the observers added and the current
 * notification permission, subscription and email subscription states. A setter that changes a
 * state tells that state's observers the change, from the old state to the new.
 */
public class ObserverRegistry {
    private static final List<PermissionObserver> permissionObservers = new ArrayList<>();
    private static final List<SubscriptionObserver> subscriptionObservers = new ArrayList<>();
    private static final List<EmailSubscriptionObserver> emailObservers = new ArrayList<>();
    private static final List<StateObserver> stateObservers = new ArrayList<>();

    private static boolean notificationsEnabled;
    private static boolean subscribed;
    private static boolean emailSubscribed;

    public static void addPermissionObserver(PermissionObserver observer) {
        permissionObservers.add(observer);
    }

    public static void addSubscriptionObserver(SubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static void addEmailSubscriptionObserver(EmailSubscriptionObserver observer) {
        emailObservers.add(observer);
    }

    public static void addStateObserver(StateObserver observer) {
        stateObservers.add(observer);
    }

    public static void setNotificationsEnabled(boolean enabled) {
        if (enabled == notificationsEnabled) return;
        PermissionStateChanges changes = new PermissionStateChanges(
                new ObservedState("areNotificationsEnabled", notificationsEnabled),
                new ObservedState("areNotificationsEnabled", enabled));
        notificationsEnabled = enabled;
        for (PermissionObserver observer : permissionObservers) {
            observer.onOSPermissionChanged(changes);
        }
    }

    public static void setSubscribed(boolean value) {
        if (value == subscribed) return;
        SubscriptionStateChanges changes = new SubscriptionStateChanges(
                new ObservedState("isSubscribed", subscribed), new ObservedState("isSubscribed", value));
        subscribed = value;
        for (SubscriptionObserver observer : subscriptionObservers) {
            observer.onOSSubscriptionChanged(changes);
        }
    }

    public static void setEmailSubscribed(boolean value) {
        if (value == emailSubscribed) return;
        EmailSubscriptionStateChanges changes = new EmailSubscriptionStateChanges(
                new ObservedState("isSubscribed", emailSubscribed), new ObservedState("isSubscribed", value));
        emailSubscribed = value;
        for (EmailSubscriptionObserver observer : emailObservers) {
            observer.onOSEmailSubscriptionChanged(changes);
        }
    }
}
