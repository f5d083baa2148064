/*
 * Manages an SQLCipher-encrypted SQLite database through a singleton helper whose file name comes
 * from a fixed hash and whose key is derived from the SDK preferences. getInstance builds the
 * helper once, which sets the static encryption key, and on every call runs migrateLegacyDatabase,
 * which exports an older unencrypted file into a new encrypted one when only the old file exists.
 * The query, update and delete methods build WHERE clauses from parallel arrays of column names,
 * optional operators and bound values. The transaction methods share the database field, and
 * onUpgrade rebuilds four tables with the current schema, carrying their rows over through
 * copyTable.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import exceptions.SDKNotInitializedException;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import core.logging.SdkLog;

import modules.security.HashUtils;

public class TicketDatabase extends SQLiteOpenHelper implements DatabaseHelper {

    private static final String legacyDatabaseName;
    private static final String databaseName;
    /**
     * Static and set by each constructor run; migrateLegacyDatabase and openWritableDatabase both
     * read it, so it has to be set before either one opens a file.
     */
    private static String encryptionKey;
    private static TicketDatabase instance = null;

    static {
        // Both file names are fixed hash values computed once at class load, and the getters
        // append .db to them.
        databaseName = HashUtils.hash("mticketingsdk" + "-crypt4") + "4";
        legacyDatabaseName = HashUtils.hash("mticketingsdk" + "44");
    }

    /**
     * Shared by beginTransaction, markTransactionSuccessful, endTransaction and onUpgrade; while
     * it is null, getOrOpenDatabase asks the helper for the writable database on each call.
     */
    private SQLiteDatabase database;

    private TicketDatabase(Context context) throws SDKNotInitializedException {
        // The helper opens lazily, so initEncryptionKey on the next line still runs before the
        // first open. Version 6 is the schema version, and an existing file stored with a lower
        // version makes the helper call onUpgrade.
        super(context, getDatabaseFileName(context), null, 6);
        initEncryptionKey(context);
    }

    public static TicketDatabase getInstance(Context context) throws SDKNotInitializedException {
        if (context == null) throw new SDKNotInitializedException();
        if (instance == null) {
            instance = new TicketDatabase(context);
        }
        // This runs on every call, not only on creation, but it does nothing unless the legacy
        // file exists and the new one does not.
        migrateLegacyDatabase(context);
        return instance;
    }

    // Recreates an existing, non-empty table with the given schema and copies its old rows into it.
    private void copyTable(String tableName, String tableCreationCommand) {
        // tableExists is also false for an empty table: an empty or missing table is created anew
        // with the given schema.
        if (!tableExists(tableName)) {
            dropTable(getOrOpenDatabase(), tableName);
            execute(tableCreationCommand);
            return;
        }
        // The copy runs as one transaction on the shared database field, which onUpgrade has
        // already set to the database being upgraded.
        beginTransaction();

        Cursor cursor = queryTable(tableName);
        SdkLog.info("records in old table " + cursor.getCount());
        ContentValues values = new ContentValues();
        SQLiteDatabase sqLiteDatabase = getOrOpenDatabase();
        dropTable(sqLiteDatabase, tableName);
        execute(tableCreationCommand);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                values.clear();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each value is copied by its stored type: integers go through getLong and
                    // floats through getFloat, and every other type goes through getString. For
                    // example, a TicketState of 2 is put as 2L.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(cursor.getColumnName(i), cursor.getLong(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        values.put(cursor.getColumnName(i), cursor.getFloat(i));
                    } else {
                        values.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                // insertRow replaces on conflict, so when two old rows share a primary key or
                // unique value, the one read last survives.
                insertRow(tableName, values);
            } while (cursor.moveToNext());
        }
        cursor.close();
        markTransactionSuccessful();
        endTransaction();
    }

    static void migrateLegacyDatabase(Context context) {
        // The native SQLCipher libraries must be loaded before either database below is opened.
        SQLiteDatabase.loadLibs(context);
        File newFile = context.getDatabasePath(getDatabaseFileName(context));
        File legacyFile = context.getDatabasePath(getLegacyDatabaseFileName(context));
        // In effect this runs once: after the export the new file exists and the legacy file is
        // deleted, so the condition fails on later calls.
        if (!newFile.exists() && legacyFile.exists()) {
            // Open the unencrypted legacy database
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacyFile, "", null);

            // attach a new encrypted database and export the legacy data into it.
            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), encryptionKey));
            // sqlcipher_export copies schema and rows from the unencrypted main database into the
            // attached encrypted one, which is written with encryptionKey.
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            // Detach the encrypted database.
            db.rawExecSQL("DETACH DATABASE encrypted;");
            db.close();
            // set the version of the encrypted db.
            SQLiteDatabase encryptedDb = SQLiteDatabase.openOrCreateDatabase(newFile, encryptionKey, null);
            // Setting version 6 to match the helper's version means the helper won't call
            // onUpgrade on the exported copy when it next opens it.
            encryptedDb.setVersion(6);
            encryptedDb.close();
            legacyFile.delete();
        }
    }

    /**
     * SQL errors are logged and then swallowed, so callers such as execute and copyTable get no
     * signal that a statement failed.
     */
    private void executeSql(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLiteException e) {
            SdkLog.info("db error " + e.getMessage());
        }
    }

    private static String getLegacyDatabaseFileName(Context context) {
        return legacyDatabaseName + ".db";
    }

    private static String getDatabaseFileName(Context context) {
        return databaseName + ".db";
    }

    private SQLiteDatabase getOrOpenDatabase() {
        return database == null ? openWritableDatabase() : database;
    }

    private void initEncryptionKey(Context context) throws SDKNotInitializedException {
        encryptionKey = HashUtils.getDatabaseKey(SdkPreferences.getInstance(context));
    }

    public int insertRow(String table, ContentValues columns) {
        return (int) getOrOpenDatabase().insertWithOnConflict(table, null, columns, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int updateRows(String table, ContentValues columns, String[] args, String[] values) {
        return updateRows(getOrOpenDatabase(), columns, table, args, values, null);
    }

    public int deleteRows(String table, String[] args, String[] values, String[] operator) {
        return deleteRows(getOrOpenDatabase(), table, args, values, operator);
    }

    /**
     * With args {"a","b"} and a null operator, the clause is "a = ? AND b = ?", bound to values in
     * order. Operator entries are appended right after the column name, so each must carry its own
     * placeholder, such as " > ?". With null args the clause is empty and every row is updated.
     */
    public int updateRows(SQLiteDatabase sqLiteDatabase, ContentValues columns, String table, String[] args, String[] values, String[] operator) {
        String where = "";
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                where += (args[i] + (operator == null ? " = ?" : operator[i]));
                if (i + 1 != args.length) where += " AND ";
            }
        }
        return sqLiteDatabase.updateWithOnConflict(table, columns, where, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteRows(SQLiteDatabase sqLiteDatabase, String table, String[] args, String[] values, String[] operator) {
        String where = "";
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                where += (args[i] + (operator == null ? " = ?" : operator[i]));
                if (i + 1 != args.length) where += " AND ";
            }
        }
        // Same clause building as updateRows; an empty clause deletes every row, which
        // deleteAllRows relies on.
        return sqLiteDatabase.delete(table, where, values);
    }

    public Cursor queryColumns(String columns, String table, String[] args, String[] values, String[] operator) {
        SQLiteDatabase sqLiteDatabase = getOrOpenDatabase();
        String sql = "SELECT " + columns + " FROM " + table;
        if (args != null) {
            // The WHERE keyword is added only when args is non-null; values are bound to the
            // placeholders in order, so their count must match.
            sql += " WHERE ";
            for (int i = 0; i < args.length; i++) {
                sql += (args[i] + (operator == null ? " = ?" : operator[i]));
                if (i + 1 != args.length) sql += " AND ";
            }
        }
        return sqLiteDatabase.rawQuery(sql, values);
    }

    public Cursor queryWhere(String table, String[] args, String[] values) {
        return queryColumns("*", table, args, values, null);
    }

    public void beginTransaction() {
        // The opened database is stored in the field, so the later markTransactionSuccessful and
        // endTransaction act on the same connection.
        database = getOrOpenDatabase();
        database.beginTransaction();
    }

    public void dropTable(String table) {
        getOrOpenDatabase().execSQL("DROP TABLE IF EXISTS " + table);
    }

    public void dropTable(SQLiteDatabase database, String table) {
        database.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public int deleteAllRows(String table) {
        return deleteRows(table, null, null, null);
    }

    public Cursor queryRows(String table, String[] args, String[] values, String[] operator) {
        return queryColumns("*", table, args, values, operator);
    }

    public void markTransactionSuccessful() {
        // This needs beginTransaction or onUpgrade to have set the field first; unlike
        // endTransaction, it does not check for null.
        database.setTransactionSuccessful();
    }

    public Cursor queryTable(String table) {
        return queryColumns("*", table, null, null, null);
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    public SQLiteDatabase openWritableDatabase() {
        // The key is passed as the SQLCipher passphrase; a different key would fail to open the
        // existing file.
        return super.getWritableDatabase(encryptionKey);
    }

    public boolean tableExists(String tableName) {
        try {
            // Every row is selected, but only the first is checked. A missing table throws
            // SQLiteException, which maps to false.
            Cursor cursor = getOrOpenDatabase().rawQuery("SELECT * FROM " + tableName, null);
            boolean hasRow = cursor.moveToFirst();
            cursor.close();
            return hasRow;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public void execute(String sql) {
        executeSql(getOrOpenDatabase(), sql);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No table is created here, so a freshly created database starts without tables.
        SdkLog.info("on crating db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The helper's database, which is still opening, is stored before copyTable runs. Without
        // it, getOrOpenDatabase would call back into the helper mid-open.
        database = sqLiteDatabase;

        SdkLog.info("upgrading database version from " + oldVersion + " to " + newVersion);
        // All four tables are rebuilt whatever oldVersion is, so every upgrade ends at the same
        // current schema.
        copyTable("Purchased_Tickets", "CREATE TABLE Purchased_Tickets (" +
                "Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, " +
                "Purchased_Tickets_TicketState INTEGER NOT NULL," +
                "Purchased_Tickets_TicketTypeId INTEGER, " +
                "Purchased_Tickets_ConcessionId INTEGER, " +
                "Purchased_Tickets_ActivatedDate INTEGER, " +
                "Purchased_Tickets_ConcessionName TEXT, " +
                "Purchased_Tickets_Fields TEXT, " +
                "Purchased_Tickets_ServerData TEXT, " +
                "Purchased_Tickets_IsActive BOOLEAN, " +
                "Purchased_Tickets_Price INTEGER, " +
                "Purchased_Tickets_PurchasedDate INTEGER, " +
                "Purchased_Tickets_RouteName TEXT, " +
                "Purchased_Tickets_TicketTypeDescription TEXT, " +
                "Purchased_Tickets_TicketTypeName TEXT, " +
                "Purchased_Tickets_ZoneName TEXT, " +
                "Purchased_Tickets_StartDateTime INTEGER, " +
                "Purchased_Tickets_EndDateTime INTEGER, " +
                "Purchased_Tickets_PeriodOfValidity INTEGER, " +
                "Purchased_Tickets_TimeOfValidity INTEGER, " +
                "Purchased_Tickets_ExpiredDate INTEGER, " +
                "Purchased_Tickets_Currency TEXT, " +
                "Purchased_Tickets_TicketToken TEXT, " +
                "Purchased_Tickets_ExpirationDays INTEGER," +
                "Purchased_Tickets_IsPersonalized INTEGER," +
                "Purchased_Tickets_IsSingleRide INTEGER," +
                "Purchased_Tickets_SingleRideActivationDate INTEGER," +
                "Purchased_Tickets_SaleId INTEGER," +
                "Purchased_Tickets_TransferStatus INTEGER" +
                ");");
        copyTable("Offline_Activated_Tickets", "CREATE TABLE Offline_Activated_Tickets (" +
                "Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, " +
                "Offline_Activated_Tickets_Latitude TEXT, " +
                "Offline_Activated_Tickets_Longitude TEXT, " +
                "Offline_Activated_Tickets_ExpiredDate INTEGER, " +
                "Offline_Activated_Tickets_ActivatedDate INTEGER, " +
                "Offline_Activated_Tickets_SingleRideActivationDate INTEGER" +
                ");");

        // FPAnimations_Date is UNIQUE, and with replace-on-conflict inserts, old rows sharing a
        // date collapse to the last one copied.
        copyTable("FPAnimations", "CREATE TABLE FPAnimations ("+
                "FPAnimations_Id INTEGER PRIMARY KEY, " +
                "FPAnimations_ColorCode INTEGER, " +
                "FPAnimations_ShapeCode INTEGER, " +
                "FPAnimations_Date INTEGER UNIQUE " +
                ");");

        copyTable("PrivateKey", "CREATE TABLE PrivateKey (" +
                "PrivateKey_ClientPrivateKey TEXT PRIMARY KEY, " +
                "PrivateKey_KeyId INTEGER " +
                ");");
    }

}
