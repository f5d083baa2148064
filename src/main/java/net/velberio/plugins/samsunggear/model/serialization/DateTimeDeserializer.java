package net.velberio.plugins.samsunggear.model.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class DateTimeDeserializer implements JsonDeserializer<DateTime> {
    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Input is epoch seconds, with a fraction for the milliseconds. For example, 1500000000.123
        // becomes 1500000000123 ms.
        return new DateTime(Math.round(json.getAsDouble() * 1000));
    }
}
