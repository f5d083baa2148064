/*
 * Declares the table, query, raw SQL and transaction calls the ticket modules make. getInstance
 * returns what TicketDatabase.getInstance gives.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import exceptions.SDKNotInitializedException;

/**
 * The ticket database as the ticket modules use it; core.TicketDatabase implements it.
 */
public interface SdkDatabase {

    /**
     * Throws SDKNotInitializedException when TicketDatabase.getInstance does.
     */
    static TicketDatabase getInstance(Context context) throws SDKNotInitializedException {
        return TicketDatabase.getInstance(context);
    }

    int insertRow(String table, ContentValues columns);

    int updateRows(String table, ContentValues columns, String[] args, String[] values);

    int deleteRows(String table, String[] args, String[] values, String[] operator);

    int deleteAllRows(String table);

    Cursor queryTable(String table);

    Cursor queryWhere(String table, String[] args, String[] values);

    boolean tableExists(String tableName);

    void execute(String sql);

    void beginTransaction();

    void markTransactionSuccessful();

    void endTransaction();
}
