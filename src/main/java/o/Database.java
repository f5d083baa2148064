/*
 * SQLiteOpenHelper at schema version 1 that creates the Preference table, with text keys and
 * integer values, when the file is first made; onUpgrade does nothing. Each transaction method
 * forwards to getWritableDatabase(), which opens the database on the first call and returns the
 * same instance after that. So begin, setTransactionSuccessful and end reach one connection and
 * must be called in that order.
 */
package o;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The preference database over Android's SQLite, with the Preference table.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Throws IllegalStateException when the database can not be opened for writing.
     */
    public void checkAccess() {
        // A failure to open already throws inside getWritableDatabase; this check covers a handle
        // that is returned but closed.
        if (!getWritableDatabase().isOpen()) {
            throw new IllegalStateException("Cannot access a closed database");
        }
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}
