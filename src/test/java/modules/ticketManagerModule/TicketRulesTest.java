/*
 * Tests ticket rules after init stores an animation and initializes APIProvider. It covers
 * TicketHelper's expiry arithmetic from minutes, a period code and a tariff end, ticket states
 * from dates, and Field's id-length-value encoding. It also covers ServerTimeCorrector's
 * correction, as kept in SdkPreferences.
 */
package modules.ticketManagerModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import core.SdkPreferences;

import java.util.Calendar;
import java.util.Date;

import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.TimeCorrectionStore;
import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.ticketManagerModule.TicketData.Field;
import modules.ticketManagerModule.TicketData.PurchasedTicket.TicketStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.APIProvider;
import sdk.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {

    private static final long DAY = SdkTestSupport.DAY;

    private static Context init() throws Exception {
        Context ctx = SdkTestSupport.fresh();
        SdkTestSupport.storeAnimation(ctx, 1, 1, System.currentTimeMillis());
        APIProvider.init(ctx, "R1", "K1");
        return ctx;
    }

    @Test
    public void expiryCountsDaysMonthsAndMinutesAndIsCutByTheTariffEnd() throws Exception {
        init();
        long now = System.currentTimeMillis();
        // With 90 minutes and no period, the expiry is now plus 90 × 60000 ms, within 2 s.
        long minutes = TicketHelper.computeExpiry(90, 0, null);
        assertTrue(Math.abs(minutes - (now + 90 * 60000L)) < 2000);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_YEAR, 3);
        c.add(Calendar.MONTH, 2);
        // Period 203 is compared with the Calendar built above, which is now plus 3 days and then
        // 2 months. The result is a whole number of seconds and lies within 61 s of it.
        long period = TicketHelper.computeExpiry(0, 203, null);
        assertEquals(0, period % 1000);
        assertTrue(Math.abs(period - c.getTimeInMillis()) < 61000);

        Date tariffEnd = new Date(now + DAY);
        // With period 2, a tariff end one day away becomes the expiry. A tariff end already past
        // is ignored, and the expiry then lies more than a day ahead.
        assertEquals(tariffEnd.getTime(), TicketHelper.computeExpiry(0, 2, tariffEnd));
        assertTrue(TicketHelper.computeExpiry(0, 2, new Date(now - DAY)) > now + DAY);
        // With no minutes and no period, the result is 0.
        assertEquals(0, TicketHelper.computeExpiry(0, 0, null));
        // with a period too, the minutes count from the period's expiry
        assertTrue(Math.abs(TicketHelper.computeExpiry(90, 2, null) - (TicketHelper.computeExpiry(0, 2, null) + 90 * 60000L)) < 61000);
    }

    @Test
    public void statesFollowTheDates() throws Exception {
        init();
        long now = System.currentTimeMillis();
        // A time already past is EXPIRED, and one a minute ahead is ACTIVE.
        assertEquals(TicketStateEnum.EXPIRED, TicketHelper.getStateAtTime(now - 1000));
        assertEquals(TicketStateEnum.ACTIVE, TicketHelper.getStateAtTime(now + 60000));
        // With a second argument of 0, a start 400 days ago stays INACTIVE. With 30, a start 29
        // days ago is INACTIVE and one 31 days ago is EXPIRED.
        assertEquals(TicketStateEnum.INACTIVE, TicketHelper.getStateForStartDate(now - 400 * DAY, 0));
        assertEquals(TicketStateEnum.INACTIVE, TicketHelper.getStateForStartDate(now - 29 * DAY, 30));
        assertEquals(TicketStateEnum.EXPIRED, TicketHelper.getStateForStartDate(now - 31 * DAY, 30));
        // An unknown state id such as 9 gives null.
        assertNull(TicketHelper.getTicketStateById(9));
    }

    @Test
    public void fieldsEncodeAsIdLengthValue() {
        // 4660 is 0x1234, so UINT writes id 3, length 2, then the bytes 0x12 and 0x34 high byte
        // first; zero writes no value bytes and length 0.
        assertArrayEquals(new byte[]{3, 2, 0x12, 0x34}, new Field(3, 4660).serialize(Field.FieldType.UINT));
        assertArrayEquals(new byte[]{5, 0}, new Field(5, 0).serialize(Field.FieldType.UINT));
        assertArrayEquals(new byte[]{1, 3, 'A', 'B', 'C'}, new Field(1, "ABC").serialize(Field.FieldType.STRING));
        // STRING writes a number as its decimal text, so 77 becomes the bytes '7' and '7' with
        // length 2.
        assertArrayEquals(new byte[]{2, 2, '7', '7'}, new Field(2, 77).serialize(Field.FieldType.STRING));
        // BLOB writes the bytes the string encodes rather than its characters, so the four
        // characters become two value bytes after id 0x7f.
        assertArrayEquals(new byte[]{0x7f, 2, 1, 2}, new Field(0x7f, "AQI=").serialize(Field.FieldType.BLOB));
    }

    @Test
    public void serverTimeMovesTheCorrectedTime() throws Exception {
        Context ctx = init();
        // A server time 500 s ahead is stored as a correction of 500 seconds, within 1.
        ServerTimeCorrector.setServerTime(System.currentTimeMillis() + 500_000);
        assertEquals(500, TimeCorrectionStore.getCorrection(SdkPreferences.getInstance(ctx)), 1);
        // getCorrectedTime(0) gives now plus the correction; correctTime takes the correction back
        // off, within 1 s.
        long corrected = ServerTimeCorrector.getCorrectedTime(0);
        assertTrue(Math.abs(corrected - System.currentTimeMillis() - 500_000) < 2000);
        assertEquals(corrected - 500_000, ServerTimeCorrector.correctTime(corrected), 1000);

        // A stored configuration with TimeAdjustmentRequired false makes the correction 0.
        SdkTestSupport.storeConfiguration(ctx, ",TimeAdjustmentRequired:false");
        assertEquals(0, TimeCorrectionStore.getCorrection(SdkPreferences.getInstance(ctx)));
        // With adjustment required and SystemTimeUtc one hour behind, the correction becomes -3600
        // seconds, within 1.
        SdkTestSupport.storeConfiguration(ctx, ",TimeAdjustmentRequired:true,SystemTimeUtc:'"
                + SdkTestSupport.date(System.currentTimeMillis() - 3600_000) + "'");
        assertEquals(-3600, TimeCorrectionStore.getCorrection(SdkPreferences.getInstance(ctx)), 1);
    }
}
