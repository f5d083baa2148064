/*
 * Gson adapter for Joda DateTime values, registered by SostaRepository. deserialize parses any ISO
 * 8601 date-time string. serialize prints the full ISO form, with milliseconds, in the value's own
 * zone. toISO8601 prints in a zone the caller chooses.
 */
package net.velberio.plugins.databucket.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Adapter Gson per le date delle soste: ISO 8601 in entrambe le direzioni, con l'offset letto
 * mantenuto.
 */
public class SostaDateHelper implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    public static String toISO8601(DateTime date, DateTimeZone zone) {
        return ISODateTimeFormat.dateTime().print(date.withZone(zone));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A JSON null or non-string element makes getAsString throw, and a malformed string makes
        // parseDateTime throw IllegalArgumentException.
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(json.getAsString());
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src));
    }
}
