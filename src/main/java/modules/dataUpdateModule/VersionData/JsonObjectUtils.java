package modules.dataUpdateModule.VersionData;

import org.json.JSONObject;

/**
 * Null-safe {@link JSONObject} helpers.
 */
public class JsonObjectUtils {

	/**
	 * Coerce a possibly-null {@link JSONObject} into a non-null one.
	 *
	 * @param json candidate object — may be {@code null}
	 * @return {@code json} when non-null, otherwise a fresh empty
	 *         {@link JSONObject}
	 */
	public static JSONObject orEmpty(JSONObject json) {
		// A null input gives a new empty object, so callers can use has/opt lookups without a null
		// check.
		return json != null ? json : new JSONObject();
	}
}
