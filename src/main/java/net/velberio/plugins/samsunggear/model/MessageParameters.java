/*
 * Request parameters Gson binds to wire keys; nuovaDataFine is a Joda DateTime, which
 * DateTimeSerializer and DateTimeDeserializer carry as fractional epoch seconds.
 */
package net.velberio.plugins.samsunggear.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class MessageParameters {
    @SerializedName("UserID")
    public String guidAccount;

    @SerializedName("DataFine")
    public DateTime nuovaDataFine;

    @SerializedName("RiferimentoSosta")
    public String rifVendita;
}
