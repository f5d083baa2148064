package app;

import android.content.Context;

/**
 * The app's preference store over SharedPreferences: each value is kept under a preferences file
 * name and a key.
 */
public class PreferenceStore {
    public static final String PREFS_NAME = "app.PreferenceStore";

    private final Context context;

    public PreferenceStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getPrefsName() {
        return PREFS_NAME;
    }

    public void putString(String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getString(String prefsName, String key, String defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
