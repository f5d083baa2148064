package net.velberio.plugins.databucket.model;

import net.velberio.plugins.databucket.meta.Bucket;

/**
 * Tabella delle soste: il riferimento vendita, la data di fine in millisecondi (per le soste
 * attive) e la sosta in JSON.
 */
public final class SostaBucket implements Bucket {

    public static final String TABLE = "sosta";
    public static final String COLUMN_RIF_VENDITA = "rifVendita";
    public static final String COLUMN_DATA_FINE = "dataFine";
    public static final String COLUMN_JSON = "json";

    public static final Bucket bucketFactory() {
        return new SostaBucket();
    }

    @Override
    public String getCreateTableSqlStatement() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_RIF_VENDITA + " TEXT PRIMARY KEY, "
                + COLUMN_DATA_FINE + " INTEGER, " + COLUMN_JSON + " TEXT NOT NULL)";
    }

    @Override
    public String getUpgradeSqlStatement(int oldVersion, int newVersion) {
        return null;
    }

    @Override
    public String getDowngradeSqlStatement(int oldVersion, int newVersion) {
        return null;
    }
}
