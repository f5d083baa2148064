/*
 * Covers TimeSyncUtils, which keeps an NTP time and clock data in the SK_SYNC_TIME preferences,
 * and the connectivity broadcast that triggers a sync and updates the SDK's server time
 * correction. The broadcast test shows that a change without the noConnectivity extra leaves both
 * untouched. A change reporting connectivity stores an NTP time near now and a correction near 90
 * seconds. The second test walks shouldSynchronizeTime, getAndStoreCurrentNptTime, storeTimeData,
 * getRealSyncTime and clerTimeData in order.
 */
package net.velberio.plugins.Vix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import core.SdkPreferences;

import java.time.Duration;

import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.TimeCorrectionStore;

import net.velberio.myCicero.Console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import sdk.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest
{
    private static SharedPreferences syncTime(Context context)
    {
        return context.getSharedPreferences(TimeSyncUtils.SK_SYNC_TIME, Context.MODE_PRIVATE);
    }

    @Test
    public void connectivityBroadcastSyncsTimeAndCorrection() throws Exception
    {
        SdkTestSupport.fresh();
        Console console = new Console();
        Context context = console.activity.getApplicationContext();
        console.exec("Vix", "initAndUpdate", "[\"RS-0001\",\"b7e1c0de-5a1e-4c3b-9d2f-reseller0001\"]");
        // Starts the correction at zero, so any later value comes from the broadcast.
        TimeCorrectionStore.setCorrection(SdkPreferences.getInstance(context), 0);

        console.exec("Host", "broadcast", "[\"android.net.conn.CONNECTIVITY_CHANGE\"]");
        // Without noConnectivity set to false, nothing is synced and the preferences stay empty.
        assertTrue(syncTime(context).getAll().isEmpty());
        assertEquals(0, TimeCorrectionStore.getCorrection(SdkPreferences.getInstance(context)));

        console.exec("Host", "broadcast", "[\"android.net.conn.CONNECTIVITY_CHANGE\", {\"noConnectivity\": false}]");
        // The stored NTP time is accepted if it is within 5 s of the JVM clock.
        assertTrue(Math.abs(syncTime(context).getLong(TimeSyncUtils.SK_NTP_TIME, 0) - System.currentTimeMillis()) < 5000);
        // the server stand-in's clock runs 90 s ahead
        assertTrue(Math.abs(TimeCorrectionStore.getCorrection(SdkPreferences.getInstance(context)) - 90) <= 2);
    }

    @Test
    public void syncTimeIsStoredReadAndCleared() throws Exception
    {
        new Console();
        TimeSyncUtils utils = new TimeSyncUtils(RuntimeEnvironment.getApplication());
        // With nothing stored, a sync is due and the real time reads 0.
        assertTrue(utils.shouldSynchronizeTime());
        assertEquals(0, utils.getRealSyncTime());

        assertTrue(Math.abs(utils.getAndStoreCurrentNptTime() - System.currentTimeMillis()) < 5000);
        // Once an NTP time is stored, no sync is due.
        assertFalse(utils.shouldSynchronizeTime());
        // the device's clock was an hour behind at the sync: the real time follows the network time
        long ntp = syncTime(RuntimeEnvironment.getApplication()).getLong(TimeSyncUtils.SK_NTP_TIME, 0);
        // Passes the NTP time, a device time one hour earlier, the current elapsed realtime and a
        // 3600000 ms offset.
        utils.storeTimeData(ntp, ntp - 3600000, SystemClock.elapsedRealtime(), 3600000);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The real time is the stored NTP time plus the elapsed time since the stored elapsed
        // realtime; after the shadow clock moves one minute, that gives ntp + 60000.
        assertEquals(ntp + 60000, utils.getRealSyncTime());

        // Clearing removes the stored data, so a sync is due again and the real time goes back to
        // 0.
        utils.clerTimeData();
        assertTrue(utils.shouldSynchronizeTime());
        assertEquals(0, utils.getRealSyncTime());
    }
}
