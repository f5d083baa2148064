/*
 * Gson adapter writing a RequestType as its wire string, so AGGIUNGI_SOSTA is sent as
 * "AggiungiSosta" and reads back through RequestTypeDeserializer.
 */
package net.velberio.plugins.samsunggear.model.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import net.velberio.plugins.samsunggear.model.RequestType;

public class RequestTypeSerializer implements JsonSerializer<RequestType> {
    @Override
    public JsonElement serialize(RequestType src, Type typeOfSrc, JsonSerializationContext context) {
        // Uses getValue rather than name(), keeping the output inside the lookup map that get
        // searches.
        return new JsonPrimitive(src.getValue());
    }
}
