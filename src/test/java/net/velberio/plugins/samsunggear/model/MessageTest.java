/*
 * Round-trips a Message through a Gson instance that carries the project's adapters for DateTime,
 * PacketType and RequestType. The test checks the wire names the adapters write, that dates go out
 * as whole seconds and come back as milliseconds, and that a nested list of Sosta objects keeps
 * its order and values. It ends by showing that an unrecognised enum string reads back as null.
 */
package net.velberio.plugins.samsunggear.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import net.velberio.plugins.samsunggear.model.serialization.DateTimeDeserializer;
import net.velberio.plugins.samsunggear.model.serialization.DateTimeSerializer;
import net.velberio.plugins.samsunggear.model.serialization.PacketTypeDeserializer;
import net.velberio.plugins.samsunggear.model.serialization.PacketTypeSerializer;
import net.velberio.plugins.samsunggear.model.serialization.RequestTypeDeserializer;
import net.velberio.plugins.samsunggear.model.serialization.RequestTypeSerializer;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.Arrays;

public class MessageTest
{
    /**
     * Gson keeps a JsonSerializer and a JsonDeserializer registered for the same type and uses
     * each for its own direction, so every type gets both adapters.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
            .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
            .registerTypeAdapter(PacketType.class, new PacketTypeSerializer())
            .registerTypeAdapter(PacketType.class, new PacketTypeDeserializer())
            .registerTypeAdapter(RequestType.class, new RequestTypeSerializer())
            .registerTypeAdapter(RequestType.class, new RequestTypeDeserializer())
            .create();

    @Test
    public void messageGoesThroughGsonBothWays()
    {
        Message message = new Message();
        message.sessionID = "S1";
        message.packetType = PacketType.RISPOSTA;
        message.requestType = RequestType.PROLUNGA_SOSTA;
        message.parameters = new MessageParameters();
        message.parameters.rifVendita = "42";
        // 1500000000000 ms is exactly 1500000000 s, so turning it into seconds on the wire loses
        // nothing and the millisecond value read back matches.
        message.parameters.nuovaDataFine = new DateTime(1500000000000L);
        message.response = new Response();
        message.response.esito = true;
        // Written out in full because this Sosta belongs to another package; b leaves dataFine
        // unset.
        net.velberio.plugins.databucket.model.Sosta a = new net.velberio.plugins.databucket.model.Sosta();
        a.rifVendita = "42";
        a.dataFine = new DateTime(1500003600000L);
        net.velberio.plugins.databucket.model.Sosta b = new net.velberio.plugins.databucket.model.Sosta();
        b.rifVendita = "43";
        message.response.sosteAttive = Arrays.asList(a, b);

        JsonObject json = gson.toJsonTree(message).getAsJsonObject();
        // Java names differ from the wire: packetType is written as TipoPacchetto, RISPOSTA as
        // "Risposta", PROLUNGA_SOSTA as "ProlungamentoSosta", and parameters go under Parametri
        // with the new end date as DataFine.
        assertEquals("Risposta", json.get("TipoPacchetto").getAsString());
        assertEquals("ProlungamentoSosta", json.get("TipoRichiesta").getAsString());
        // The date is written in whole seconds: 1500000000000 / 1000 = 1500000000.
        assertEquals(1500000000L, json.getAsJsonObject("Parametri").get("DataFine").getAsLong());

        // The reverse trip starts from the serialized text rather than the tree, so the
        // deserializers read the same string another side would send.
        Message back = gson.fromJson(gson.toJson(message), Message.class);
        assertEquals(PacketType.RISPOSTA, back.packetType);
        assertEquals(RequestType.PROLUNGA_SOSTA, back.requestType);
        assertEquals(1500000000000L, back.parameters.nuovaDataFine.getMillis());
        assertEquals("43", back.response.sosteAttive.get(1).rifVendita);
        // 1500003600000 is one hour after the parameter date, and the first list entry still holds
        // it, so list order survives the trip.
        assertEquals(1500003600000L, back.response.sosteAttive.get(0).dataFine.getMillis());

        // An unknown wire value reads as null.
        assertNull(gson.fromJson("{\"TipoPacchetto\":\"Domanda\"}", Message.class).packetType);
    }
}
