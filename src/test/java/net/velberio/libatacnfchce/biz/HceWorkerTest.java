/*
 * Feeds hex APDU commands to the card-emulation service through the Console's "Host" plugin and
 * checks the hex status word that comes back, using ISO 7816 status words. The first test walks
 * the order the service needs: a read is refused until the application is selected, and it is
 * refused again after another application is selected. A read after a select answers from the
 * ticket store once data is stored. The second test covers commands that are refused or unknown,
 * and a service that Robolectric builds on its own.
 */
package net.velberio.libatacnfchce.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.velberio.myCicero.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.TicketDataStore;

@RunWith(RobolectricTestRunner.class)
public class HceWorkerTest
{
    private static final String SELECT_APP = "00A4040007F0000000010001";
    private static final String READ_RECORD = "00B2010400";

    /**
     * Sends one hex command wrapped in a one-element JSON array and returns the first result's
     * text, which is the response in hex.
     */
    private static String apdu(Console console, String hex) throws Exception
    {
        return console.exec("Host", "apdu", "[\"" + hex + "\"]").get(0).getStrMessage();
    }

    @Test
    public void selectThenReadRecordServesTheStoredTicket() throws Exception
    {
        Console console = new Console();
        // A read before any select gets 6985, conditions of use not satisfied.
        assertEquals("6985", apdu(console, READ_RECORD));
        assertEquals("9000", apdu(console, SELECT_APP));
        // Selected, but nothing is stored yet, so the answer is 6A83, record not found.
        assertEquals("6A83", apdu(console, READ_RECORD));
        TicketDataStore.storeSignedTicketData(RuntimeEnvironment.getApplication(), "AQID");
        // The record comes back as the stored text's bytes in hex (A=41, Q=51, I=49, D=44),
        // followed by 9000.
        assertEquals("41514944" + "9000", apdu(console, READ_RECORD));
        // An unknown application answers 6A82 and drops the earlier selection, so the next read is
        // refused as if nothing were selected.
        assertEquals("6A82", apdu(console, "00A4040007F0000000020002"));
        assertEquals("6985", apdu(console, READ_RECORD));
    }

    @Test
    public void otherCommandsAreRefusedOrUnknown() throws Exception
    {
        Console console = new Console();
        assertEquals("6986", apdu(console, "00A40200023F00"));       // select file
        assertEquals("6986", apdu(console, "00DC01040401020304"));   // update record
        assertEquals("6986", apdu(console, "008A0000"));             // open secure session
        assertEquals("6D00", apdu(console, "00CA000000"));           // get data: not known
        // An empty command also gets 6D00.
        assertEquals("6D00", apdu(console, ""));
        // a card service whose emulator is not there refuses select and read record
        HceWorker bare = Robolectric.buildService(HceWorker.class).get();
        assertArrayEquals(new byte[]{0x69, (byte) 0x86}, bare.processCommandApdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}, null));
        assertArrayEquals(new byte[]{0x69, (byte) 0x86}, bare.processCommandApdu(new byte[]{0x00, (byte) 0xB2, 0x01, 0x04, 0x00}, null));
    }
}
