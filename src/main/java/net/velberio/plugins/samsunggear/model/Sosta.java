/*
 * Record Gson binds from keys such as RiferimentoSosta and DataInizio; the dates are plain longs,
 * not the DateTime used in MessageParameters, so the DateTime adapters do not touch them.
 */
package net.velberio.plugins.samsunggear.model;

import com.google.gson.annotations.SerializedName;

public class Sosta {
    @SerializedName("RiferimentoSosta")
    public String riferimentoSosta;

    @SerializedName("DataInizio")
    public long dataInizio;

    @SerializedName("DataFine")
    public long dataFine;

    @SerializedName("Parcheggio")
    public String parcheggio;

    @SerializedName("CodiceParcheggio")
    public String codiceParcheggio;

    @SerializedName("Comune")
    public String comune;

    @SerializedName("Targa")
    public String targa;

    @SerializedName("CodiceStallo")
    public String codiceStallo;

    /**
     * Keys absent from the JSON leave numeric fields at 0.
     */
    @SerializedName("Importo")
    public double importo;
}
