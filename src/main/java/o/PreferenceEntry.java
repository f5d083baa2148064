package o;

/**
 * A row of the Preference table, as PreferenceDao inserts it.
 */
public class PreferenceEntry extends LongPreference {
    public PreferenceEntry(String key, Long longValue) {
        super(key, longValue);
    }
}
