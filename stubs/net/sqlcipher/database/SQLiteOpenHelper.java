/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: opens the named database
 * under the context's database path (the key is accepted and not applied) and runs onCreate or
 * onUpgrade in a transaction when the stored version differs, as Android's helper does.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;
    private boolean opening;

    /**
     * A version below 1 is accepted here, unlike SQLCipher's helper, whose constructor throws
     * IllegalArgumentException for it.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        if (opening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        opening = true;
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), password, factory);
            int current = db.getVersion();
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else if (current < version) {
                        onUpgrade(db, current, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            database = db;
            return db;
        } finally {
            opening = false;
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
