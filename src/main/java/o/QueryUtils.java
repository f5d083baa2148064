package o;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.CancellationSignal;

public final class QueryUtils {
    private QueryUtils() {}

    /**
     * Runs the query with its values bound as parameters. The cursor is returned as SQLite gives
     * it, whether maybeCopy is set or not.
     */
    public static Cursor query(Database db, final SqlQuery query, boolean maybeCopy, CancellationSignal signal) {
        return db.getReadableDatabase().rawQueryWithFactory((database, driver, editTable, sqliteQuery) -> {
            for (int i = 0; i < query.args.length; i++) {
                if (query.args[i] == null) {
                    sqliteQuery.bindNull(i + 1);
                } else {
                    sqliteQuery.bindString(i + 1, query.args[i].toString());
                }
            }
            return new SQLiteCursor(driver, editTable, sqliteQuery);
        }, query.sql, null, null, signal);
    }
}
