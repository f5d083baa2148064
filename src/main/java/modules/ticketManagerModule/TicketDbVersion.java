package modules.ticketManagerModule;

import core.TicketDatabase;

/**
 * The version of the ticket database, written into the signed ticket data (field 254).
 */
public class TicketDbVersion {

    public static int getVersion(TicketDatabase db) {
        return db.openWritableDatabase().getVersion();
    }
}
