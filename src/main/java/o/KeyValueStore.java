/*
 * Typed reads and writes of string-keyed values; only booleans take a default.
 */
package o;

public interface KeyValueStore<T> {

	T getValue();

	boolean contains(String key);

	String getString(String key);
	Long getLong(String key);
	Integer getInt(String key);

	boolean getBoolean(String key, boolean defaultValue);

	void putLong	  (String key, Long val);
	void putString    (String key, String val);

}
