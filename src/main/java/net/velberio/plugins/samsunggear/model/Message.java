/*
 * Gson envelope for one exchanged message, binding packet type, request type, session ID,
 * parameters and response to their wire keys.
 */
package net.velberio.plugins.samsunggear.model;

import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("Parametri")
    public MessageParameters parameters;

    @SerializedName("SessionID")
    public String sessionID;

    @SerializedName("TipoPacchetto")
    public PacketType packetType;

    @SerializedName("TipoRichiesta")
    public RequestType requestType;

    @SerializedName("Risposta")
    public Response response;
}
