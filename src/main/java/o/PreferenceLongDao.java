/*
 * Data access contract for storing and reading long preference values.
 */
package o;

public interface PreferenceLongDao {
    void insert(LongPreference preference);

    Long getLongValue(String key);
}
