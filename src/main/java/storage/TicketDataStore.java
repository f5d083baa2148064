package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed data of the last ticket shown as a QR code, so that the NFC card service can
 * hand the same data to a reader.
 */
public class TicketDataStore {
    private static final String PREFS = "ticket_data_store";
    private static final String SIGNED_TICKET_DATA = "signed_ticket_data";

    public static void storeSignedTicketData(Context context, String ticketData) {
        prefs(context).edit().putString(SIGNED_TICKET_DATA, ticketData).commit();
    }

    /** The stored signed data, or null when no ticket was stored. */
    public static String getSignedTicketData(Context context) {
        return prefs(context).getString(SIGNED_TICKET_DATA, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
