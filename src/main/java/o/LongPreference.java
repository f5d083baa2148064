package o;

/**
 * A row of the Preference table: a key and its long value.
 */
public class LongPreference {
    public String key;
    public Long longValue;

    public LongPreference(String key, Long longValue) {
        this.key = key;
        this.longValue = longValue;
    }
}
