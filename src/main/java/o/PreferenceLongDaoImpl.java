/*
 * Stores and reads long values in the Preference table. Inserts run inside a transaction through
 * an insertion adapter that binds the key and value. Reads use a one-parameter query and return
 * the first row's value.
 */
package o;

import android.database.Cursor;

public final class PreferenceLongDaoImpl implements PreferenceLongDao {
    private final Database __db;

    private final InsertionAdapter<LongPreference> __insertionAdapterOfLongPreference;

    public PreferenceLongDaoImpl(Database __db) {
        this.__db = __db;
        this.__insertionAdapterOfLongPreference = new InsertionAdapter<LongPreference>(__db) {
            @Override
            public String getSql() {
                // OR REPLACE turns a conflict on a unique constraint into an overwrite instead of
                // an error.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SqlStatement stmt, LongPreference value) {
                // Bind positions are 1-based and follow the column list: position 1 is key and
                // position 2 is long_value. Null fields bind as SQL NULL.
                if (value.key == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.key);
                }
                if (value.longValue == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.longValue);
                }
            }
        };
    }

    @Override
    public void insert(final LongPreference preference) {
        __db.checkAccess();
        // checkAccess precedes the transaction. setTransactionSuccessful is reached only if the
        // insert returns normally, while endTransaction runs either way.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLongPreference.insert(preference);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long getLongValue(final String key) {
        final String _sql = "SELECT long_value FROM Preference where `key`=?";
        final SqlQuery _statement = SqlQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and `key`=NULL never matches in SQL, so the result is null.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        __db.checkAccess();
        final Cursor _cursor = QueryUtils.query(__db, _statement, false, null);
        try {
            final Long _result;
            // Only the first row is read. A missing row and a NULL long_value both yield null, so
            // callers cannot tell them apart.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getLong(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
