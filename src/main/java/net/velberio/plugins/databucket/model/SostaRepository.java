/*
 * Stores and reads Sosta objects, or a subclass, as Gson JSON rows in the sosta table of the
 * shared DataBucket. The constructor initializes the DataBucket with the context. Every method
 * then opens the database from DataBucket.getInstance and closes it in a finally block. Reads go
 * through query, which selects only the JSON column and turns each row back into the class given
 * at construction. Writes go through truncateAndAdd. dataFine is also kept as a plain millis
 * column so that allAttive can filter in SQL.
 */
package net.velberio.plugins.databucket.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.velberio.plugins.databucket.DataBucket;
import net.velberio.plugins.databucket.helpers.SostaDateHelper;

import org.joda.time.DateTime;

/**
 * Accesso alla tabella delle soste del DataBucket, ordinate per riferimento vendita
 */
public class SostaRepository<T extends Sosta> {

    private final Class<T> type;
    /**
     * Both directions use SostaDateHelper, so DateTime fields round-trip as ISO 8601 strings.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new SostaDateHelper()).create();

    public SostaRepository(Context context, Class<T> type) {
        DataBucket.initializeInstance(context);
        this.type = type;
    }

    public List<T> all() {
        return query(null, null);
    }

    /**
     * Le soste la cui data di fine non è ancora passata
     */
    public List<T> allAttive() {
        // Compares stored millis with the current wall-clock time; rows with a NULL dataFine never
        // match, since NULL > x is not true in SQL.
        return query(SostaBucket.COLUMN_DATA_FINE + " > ?", new String[]{String.valueOf(System.currentTimeMillis())});
    }

    public T get(String rifVendita) {
        List<T> found = query(SostaBucket.COLUMN_RIF_VENDITA + " = ?", new String[]{rifVendita});
        // rifVendita is the primary key, so at most one row matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Replaces every stored sosta with the given ones in one transaction; the listener (may be
     * null) sees its begin and its commit or rollback.
     */
    public void truncateAndAdd(List<T> items, SQLiteTransactionListener listener) {
        DataBucket bucket = DataBucket.getInstance();
        SQLiteDatabase db = bucket.openDatabase();
        try {
            db.beginTransactionWithListener(listener);
            try {
                db.delete(SostaBucket.TABLE, null, null);
                for (T item : items) {
                    ContentValues values = new ContentValues();
                    values.put(SostaBucket.COLUMN_RIF_VENDITA, item.rifVendita);
                    // A null dataFine is stored as NULL, which keeps that sosta out of allAttive.
                    values.put(SostaBucket.COLUMN_DATA_FINE, item.dataFine == null ? null : Long.valueOf(item.dataFine.getMillis()));
                    values.put(SostaBucket.COLUMN_JSON, gson.toJson(item));
                    // A duplicate rifVendita makes insertOrThrow throw. setTransactionSuccessful
                    // is then skipped, so endTransaction rolls back the delete as well.
                    db.insertOrThrow(SostaBucket.TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            bucket.closeDatabase();
        }
    }

    public void truncate(SQLiteTransactionListener listener) {
        // An empty list leaves only the delete, still inside a transaction that the listener sees.
        truncateAndAdd(new ArrayList<T>(), listener);
    }

    private List<T> query(String selection, String[] args) {
        DataBucket bucket = DataBucket.getInstance();
        SQLiteDatabase db = bucket.openDatabase();
        List<T> result = new ArrayList<T>();
        try {
            Cursor cursor = db.query(SostaBucket.TABLE, new String[]{SostaBucket.COLUMN_JSON}, selection, args, null, null, SostaBucket.COLUMN_RIF_VENDITA);
            try {
                while (cursor.moveToNext()) {
                    result.add(gson.fromJson(cursor.getString(0), type));
                }
            } finally {
                cursor.close();
            }
        } finally {
            bucket.closeDatabase();
        }
        return result;
    }
}
