/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (the served AAR's native
 * libraries do not load on the JVM). Thrown by the stand-in SQLiteDatabase in place of
 * android.database.sqlite.SQLiteException.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
