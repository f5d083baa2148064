package core;

import android.content.Context;

import exceptions.SDKNotInitializedException;

/**
 * Another name of the ticket database: core.TicketDatabase.
 */
public interface DatabaseHelper extends SdkDatabase {

    static TicketDatabase getInstance(Context context) throws SDKNotInitializedException {
        return TicketDatabase.getInstance(context);
    }
}
