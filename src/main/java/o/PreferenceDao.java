/*
 * Data access contract for Preference entries, covering inserts and key lookups.
 */
package o;

import java.util.List;

public interface PreferenceDao {
    void insert(PreferenceEntry preference);

    List<String> getKeys(String nothing);

    boolean containsKey(String key);

    boolean isStored(String key);

}
