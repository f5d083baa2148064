/*
 * Gson adapter that turns a JSON string into a RequestType via RequestType.get; "TermineSosta"
 * becomes TERMINA_SOSTA.
 */
package net.velberio.plugins.samsunggear.model.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import net.velberio.plugins.samsunggear.model.RequestType;

public class RequestTypeDeserializer implements JsonDeserializer<RequestType> {
    @Override
    public RequestType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Strings outside the four wire values give null, so a field of that type ends up null.
        return RequestType.get(json.getAsJsonPrimitive().getAsString());
    }
}
