/*
 * Forwards each bind call unchanged to the wrapped SQLiteStatement. The constructor is
 * package-private, so only code in package o can create one.
 */
package o;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled statement; the indexes of its parameters start at 1.
 */
public class SqlStatement {
    final SQLiteStatement statement;

    SqlStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }
}
