/*
 * Keeps the logged user's state in SdkPreferences under keys made by HashUtils.resolve: the user
 * as JSON text, the deferral flag and date, the recovery link flag and the last session refresh
 * time. A user counts as logged in when the user key is present. getUser rebuilds the user and
 * attaches the deferral, and logOut removes every key and deletes the purchased tickets.
 */
package modules.userAccountManagerModule;

import android.content.Context;

import core.SdkPreferences;
import core.TicketDatabase;

import exceptions.NoUserLoggedException;

import modules.security.HashUtils;
import modules.userAccountManagerModule.UserData.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged user kept in the SDK preferences (as login stores it), its deferral, the password
 * recovery link and the time the session was last refreshed.
 */
public class AccountUtils {

    private static final String userKey = HashUtils.resolve("stored_user");
    private static final String deferredKey = HashUtils.resolve("account_deferred");
    private static final String deferredUntilKey = HashUtils.resolve("account_deferred_until");
    private static final String activeLinkKey = HashUtils.resolve("active_link");
    private static final String sessionKey = HashUtils.resolve("session_refreshed");

    public static boolean isLoggedIn(SdkPreferences prefs) {
        // Only the presence of the key is checked, so a stored value that fails to parse still
        // counts as logged in, while getUser then throws.
        return prefs.contains(userKey);
    }

    public static boolean hasLoggedAccount(SdkPreferences prefs) {
        return isLoggedIn(prefs);
    }

    public static void storeUser(SdkPreferences prefs, User user) {
        try {
            prefs.putString(userKey, user.toJson().toString());
        } catch (JSONException e) {
            // A serialisation failure becomes an unchecked exception, so callers need not handle
            // JSONException.
            throw new IllegalStateException(e);
        }
    }

    public static User getUser(SdkPreferences prefs) throws NoUserLoggedException {
        String json = prefs.getString(userKey);
        if (json == null) {
            throw new NoUserLoggedException();
        }
        try {
            User user = User.fromJson(new JSONObject(json));
            // The deferral is stored apart from the user JSON and attached on every read, so a
            // setDeferral call takes effect without rewriting the user.
            user.setDeferral(prefs.getBoolean(deferredKey, false), getDeferralInfo(prefs));
            return user;
        } catch (JSONException e) {
            throw new NoUserLoggedException();
        }
    }

    public static void setDeferral(SdkPreferences prefs, boolean deferred, long deferredUntil) {
        prefs.putBoolean(deferredKey, deferred);
        prefs.putLong(deferredUntilKey, deferredUntil);
    }

    /**
     * The time the account is deferred until, in milliseconds (0 if never deferred).
     */
    public static long getDeferralInfo(SdkPreferences prefs) {
        return prefs.getLong(deferredUntilKey);
    }

    public static boolean hasActiveLink(SdkPreferences prefs) {
        return prefs.getBoolean(activeLinkKey, false);
    }

    public static void setActiveLink(SdkPreferences prefs, boolean active) {
        prefs.putBoolean(activeLinkKey, active);
    }

    /**
     * Forgets the user, its deferral and recovery link, and removes its tickets from the device.
     */
    public static void logOut(SdkPreferences prefs, TicketDatabase db) throws NoUserLoggedException {
        // With no logged user this throws before anything is removed.
        if (!isLoggedIn(prefs)) {
            throw new NoUserLoggedException();
        }
        prefs.remove(userKey);
        prefs.remove(deferredKey);
        prefs.remove(deferredUntilKey);
        prefs.remove(activeLinkKey);
        prefs.remove(sessionKey);
        // The class is fully qualified because the imported core.TicketDatabase has the same
        // simple name.
        modules.ticketManagerModule.TicketDatabase.deleteAllPurchasedTickets(db);
    }

    public static void refreshSession(Context context) {
        // Stores the current wall clock time in milliseconds.
        SdkPreferences.getInstance(context).putLong(sessionKey, System.currentTimeMillis());
    }

    public static void refreshUser(Context context) {
        refreshSession(context);
    }
}
