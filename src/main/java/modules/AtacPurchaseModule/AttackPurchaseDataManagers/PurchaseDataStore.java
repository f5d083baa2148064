package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import android.content.Context;

import core.SdkPreferences;

import java.util.UUID;

import modules.security.HashUtils;

public class PurchaseDataStore {

    public static class StoredKeys {
        /**
         * Keys are resolved once, at class load. Values are stored under the resolved key, so
         * changing a raw name orphans data already stored under it.
         */
        private static final String purchaseUrlKey = HashUtils.resolve("stored_Purchase_URL");
        private static final String guidKey = HashUtils.resolve("stored_guid");
    }

    /**
     * generates and stores a custom purchase GUID
     *
     * @param context the current context
     * @return the generated GUID
     */
    public static String generateGuid(Context context) {
        // Every call makes a new random GUID and overwrites any stored one.
        String newGuid = UUID.randomUUID().toString();
        storeGuid(context, newGuid);

        return newGuid;
    }

    /**
     * Store the given purchase URL value.
     *
     * @param context the current context
     * @param url     the value to be stored
     */
    public static void storePurchaseUrl(Context context, String url) {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.putString(StoredKeys.purchaseUrlKey, url);
    }

    /**
     * Return the stored purchase URL value.
     *
     * @param context the current context
     * @return the stored purchase URL value
     * @throws PurchaseProcessException if no purchase URL is stored
     */
    public static String getPurchaseUrl(Context context) throws PurchaseProcessException {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        // A null default marks "nothing stored", so callers get an exception and never a null URL.
        String purchaseUrl = preferences.getStringOrDefault(StoredKeys.purchaseUrlKey, null);

        if (purchaseUrl != null) {
            return purchaseUrl;
        } else {
            throw new PurchaseProcessException("No purchase URL Exception.");
        }
    }

    /**
     * Store the given GUID value.
     *
     * @param context the current context
     * @param guid    the value to be stored
     */
    public static void storeGuid(Context context, String guid) {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.putString(StoredKeys.guidKey, guid);
    }

    /**
     * Return the stored GUID value.
     *
     * @param context the current context
     * @return the stored GUID value
     * @throws PurchaseProcessException if no GUID is stored
     */
    public static String getGuid(Context context) throws PurchaseProcessException {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        // Same null sentinel as the purchase URL: an absent GUID throws instead of returning null.
        String guid = preferences.getStringOrDefault(StoredKeys.guidKey, null);

        if (guid != null) {
            return guid;
        } else {
            throw new PurchaseProcessException("GUID Exception");
        }
    }

    /**
     * Clear stored GUID.
     * @param context the current context
     */
    public static void clearGuid(Context context) {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        // After this, getGuid throws until generateGuid or storeGuid runs again.
        preferences.remove(StoredKeys.guidKey);
    }

}
