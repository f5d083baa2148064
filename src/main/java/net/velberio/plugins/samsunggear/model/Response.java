/*
 * Response payload: success flag and message, user ID, and one parking record or a list of active
 * ones.
 */
package net.velberio.plugins.samsunggear.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {
    @SerializedName("Esito")
    public boolean esito;

    @SerializedName("MsgEsito")
    public String msgEsito;

    @SerializedName("UserID")
    public String userID;

    /**
     * Fully qualified because this package also declares a Sosta class with different fields.
     */
    @SerializedName("Sosta")
    public net.velberio.plugins.databucket.model.Sosta sosta;

    @SerializedName("SosteAttive")
    public List<net.velberio.plugins.databucket.model.Sosta> sosteAttive ;
}
