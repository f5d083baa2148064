/*
 * Keeps the reseller id and key, the online activation flag and the ticket validity time in
 * SdkPreferences under hashed keys. init writes the credentials, and the configuration download
 * writes the other two through the setters.
 */
package core;

import android.content.Context;

import exceptions.SDKNotInitializedException;

import modules.security.HashUtils;

/**
 * The reseller credentials given at init and the ticket settings the configuration download
 * stores.
 */
public class SdkSettings {

    /**
     * The keys are resolved once when the class loads. Stored values sit under the resolved names,
     * so changing a literal leaves the old values unread.
     */
    private static final String resellerIdKey = HashUtils.resolve("reseller_id");
    private static final String resellerKeyKey = HashUtils.resolve("reseller_key");
    private static final String onlineActivationKey = HashUtils.resolve("online_ticket_activation");
    private static final String validityTimeKey = HashUtils.resolve("ticket_instance_validity_time");

    /**
     * Used until the configuration download stores a value, in seconds.
     */
    private static final int defaultValidityTime = 60;

    public static void init(Context context, String resellerId, String resellerKey) throws SDKNotInitializedException {
        // If any argument is null, the exception is thrown and nothing is written.
        if (context == null || resellerId == null || resellerKey == null) {
            throw new SDKNotInitializedException();
        }
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        prefs.putString(resellerIdKey, resellerId);
        prefs.putString(resellerKeyKey, resellerKey);
    }

    public static String getResellerId(Context context) {
        return SdkPreferences.getInstance(context).getString(resellerIdKey);
    }

    public static String getResellerKey(Context context) {
        return SdkPreferences.getInstance(context).getString(resellerKeyKey);
    }

    /**
     * Requests and answers are signed with the reseller key.
     */
    public static String getRequestSecret(Context context) {
        return getResellerKey(context);
    }

    public static void setOnlineTicketActivation(SdkPreferences prefs, boolean online) {
        // Takes an SdkPreferences instead of a Context, so the caller writes into the instance it
        // already holds.
        prefs.putBoolean(onlineActivationKey, online);
    }

    /**
     * Offline activation is allowed unless the configuration asks for online activation.
     */
    public static boolean isOfflineActivationEnabled(Context context) {
        // With no stored value this reads false, so offline activation stays enabled until the
        // configuration stores true.
        return !SdkPreferences.getInstance(context).getBoolean(onlineActivationKey, false);
    }

    public static void setTicketInstanceValidityTime(SdkPreferences prefs, int seconds) {
        prefs.putInt(validityTimeKey, seconds);
    }

    public static int getTicketInstanceValidityTime(Context context) {
        // Gives 60 when the configuration download has stored nothing.
        return SdkPreferences.getInstance(context).getInt(validityTimeKey, defaultValidityTime);
    }

    public static int getValidityTime(Context context) {
        // The same value as getTicketInstanceValidityTime, in seconds.
        return getTicketInstanceValidityTime(context);
    }
}
