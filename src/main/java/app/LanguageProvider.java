/*
 * A setter and getter for the current language, kept as a string.
 */
package app;

public interface LanguageProvider {
    void setLanguage(String language);

    String getLanguage();
}
