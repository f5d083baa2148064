/*
 * Stores the OS language under the key "PREFS_OS_LANGUAGE" in the store's preferences file.
 */
package app;

public class LanguageStore implements LanguageProvider {
    private final PreferenceStore storage;

    public LanguageStore(PreferenceStore store) {
        this.storage = store;
    }

    public void setLanguage(String str) {
        storage.putString(storage.getPrefsName(), "PREFS_OS_LANGUAGE", str);
    }

    public String getLanguage() {
        // Falls back to "en" when no language is stored.
        return storage.getString(storage.getPrefsName(), "PREFS_OS_LANGUAGE", "en");
    }
}
