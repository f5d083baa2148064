/*
 * Gson adapter that reads a JSON string and maps it to its PacketType through PacketType.get, so
 * "Risposta" yields RISPOSTA.
 */
package net.velberio.plugins.samsunggear.model.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import net.velberio.plugins.samsunggear.model.PacketType;

public class PacketTypeDeserializer implements JsonDeserializer<PacketType> {
    @Override
    public PacketType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // An unknown string yields null rather than an error; a non-primitive element makes
        // getAsJsonPrimitive throw.
        return PacketType.get(json.getAsJsonPrimitive().getAsString());
    }
}
