package net.velberio.plugins.samsunggear.model.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class DateTimeSerializer implements JsonSerializer<DateTime> {
    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // Emits seconds as a double so milliseconds survive: 1500000000123 ms becomes
        // 1500000000.123. DateTimeDeserializer reads it back with getAsDouble.
        return new JsonPrimitive(src.getMillis() / 1000.0);
    }
}
