/*
 * Keeps one app-private SharedPreferences file, named by a hash computed once at class load,
 * behind a process-wide singleton. The first non-null context passed to getInstance decides which
 * preferences are opened, and later contexts are ignored. Every put or remove goes through one
 * shared editor and commits synchronously before returning, while reads go straight to the
 * preferences with either a caller default or a fixed one.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

import exceptions.SDKNotInitializedException;

import lombok.SneakyThrows;

import modules.security.HashUtils;

public class SdkPreferences {

    private static final String prefsFileName;
    private static SdkPreferences instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    static {
        prefsFileName = HashUtils.hash("TicketingSDK" + "a");
    }

    private SdkPreferences(Context context) {
        prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // A single editor serves every write; because each write commits at once, changes never
        // build up on it between calls.
        editor = prefs.edit();
    }

    @SneakyThrows
    public static SdkPreferences getInstance(Context context) {
        // A null context throws even when the instance already exists, and @SneakyThrows lets this
        // checked exception escape without a throws clause.
        if (context == null) throw new SDKNotInitializedException();
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    /**
     * defaultValue is unboxed for getLong, so passing null throws a NullPointerException instead
     * of returning a default.
     */
    public long getLongOrDefault(String key, Long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public int getInt(String key, int value) {
        return prefs.getInt(key, value);
    }

    public String getString(String key) {
        // A missing key reads as null, so callers can't tell a stored null from an absent entry
        // without contains.
        return prefs.getString(key, null);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key) {
        // A missing key reads as 0, so a stored 0 and no entry look alike; contains tells them
        // apart.
        return prefs.getLong(key, 0);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
