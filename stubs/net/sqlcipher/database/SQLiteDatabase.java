/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, over android.database.sqlite:
 * the key is accepted and not applied, rawExecSQL runs the statement, and
 * SELECT sqlcipher_export('x') copies the main database's tables and rows into the attached x.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");
    /**
     * Matches a KEY '...' clause such as an ATTACH DATABASE statement ends with; rawExecSQL cuts
     * it out, so the attached file stays plain SQLite, where SQLCipher would encrypt it with that
     * key.
     */
    private static final Pattern KEY = Pattern.compile("(?is)\\s+KEY\\s+'[^']*'");

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
        // no native libraries to load
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return run(() -> new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null)));
    }

    private static <T> T run(Callable<T> call) {
        try {
            return call.call();
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
        } else if (sql.trim().toUpperCase().startsWith("SELECT")) {
            run(() -> { db.rawQuery(sql, null).close(); return null; });
        } else {
            execSQL(KEY.matcher(sql).replaceAll(""));
        }
    }

    private void export(String target) {
        List<String[]> schema = new ArrayList<>();
        // Unlike SQLCipher's sqlcipher_export, which also copies views and triggers, this copies
        // only tables with their rows and indexes; sorting type descending puts every table ahead
        // of the indexes that refer to it.
        Cursor c = rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type DESC", null);
        while (c.moveToNext()) {
            schema.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        c.close();
        for (String[] entry : schema) {
            if (entry[0].equals("table")) {
                execSQL(entry[2].replaceFirst("(?i)^CREATE\\s+TABLE\\s+", "CREATE TABLE " + target + "."));
                execSQL("INSERT INTO " + target + "." + entry[1] + " SELECT * FROM main." + entry[1]);
            } else if (entry[0].equals("index")) {
                execSQL(entry[2].replaceFirst("(?i)^CREATE\\s+(UNIQUE\\s+)?INDEX\\s+", "CREATE $1INDEX " + target + "."));
            }
        }
    }

    public void execSQL(String sql) {
        run(() -> { db.execSQL(sql); return null; });
    }

    public Cursor rawQuery(String sql, String[] args) {
        return run(() -> db.rawQuery(sql, args));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflict) {
        return run(() -> db.insertWithOnConflict(table, nullColumnHack, values, conflict));
    }

    public int updateWithOnConflict(String table, ContentValues values, String where, String[] args, int conflict) {
        return run(() -> db.updateWithOnConflict(table, values, where, args, conflict));
    }

    public int delete(String table, String where, String[] args) {
        return run(() -> db.delete(table, where, args));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
