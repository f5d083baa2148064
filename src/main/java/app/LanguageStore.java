package app;

public class LanguageStore implements LanguageProvider {
    private final PreferenceStore storage;

    public LanguageStore(PreferenceStore store) {
        this.storage = store;
    }

    public void setLanguage(String str) {
        PreferenceStore store = this.storage;
        store.putString(store.getPrefsName(), "PREFS_OS_LANGUAGE", str);
    }

    public String getLanguage() {
        PreferenceStore store = this.storage;
        // Falls back to "en" when nothing was stored under this key.
        return store.getString(store.getPrefsName(), "PREFS_OS_LANGUAGE", "en");
    }
}
