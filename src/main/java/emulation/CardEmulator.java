package emulation;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import storage.TicketDataStore;

/**
 * The card that HceWorker emulates: one application, selected by its AID, whose record is the
 * signed ticket data stored by the Vix getQrCode action. Answers carry ISO 7816 status words.
 */
public class CardEmulator {
    /** The AID the app registers in res/xml/apduservice.xml. */
    public static final byte[] AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01};

    static final byte[] SW_OK = {(byte) 0x90, 0x00};
    static final byte[] SW_NOT_SELECTED = {0x69, (byte) 0x85};
    static final byte[] SW_APP_NOT_FOUND = {0x6A, (byte) 0x82};
    static final byte[] SW_RECORD_NOT_FOUND = {0x6A, (byte) 0x83};

    private final Context context;
    private boolean selected;

    private CardEmulator(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The card for one service instance; its selection state lives as long as the service. */
    public static CardEmulator getInstance(Context context) {
        return new CardEmulator(context);
    }

    /** Starts a new card session: no application selected. */
    public void initialize() {
        selected = false;
    }

    /** SELECT by name (00 A4 04 00 Lc AID): 9000 for this app's AID, 6A82 for any other. */
    public byte[] selectApplication(byte[] apdu) {
        int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        selected = apdu.length >= 5 + lc && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + lc), AID);
        return selected ? SW_OK : SW_APP_NOT_FOUND;
    }

    /** READ RECORD: the stored signed ticket data and 9000; 6985 before a select, 6A83 without data. */
    public byte[] readRecord(byte[] apdu) {
        if (!selected) {
            return SW_NOT_SELECTED;
        }
        String data = TicketDataStore.getSignedTicketData(context);
        if (data == null || data.isEmpty()) {
            return SW_RECORD_NOT_FOUND;
        }
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        byte[] answer = Arrays.copyOf(bytes, bytes.length + 2);
        System.arraycopy(SW_OK, 0, answer, bytes.length, 2);
        return answer;
    }
}
