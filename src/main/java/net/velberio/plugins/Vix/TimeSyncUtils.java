/*
 * Fetches network time over SNTP and stores it in private shared preferences along with the
 * boot-clock reading and the device's wall-clock time. getRealSyncTime later rebuilds the current
 * network time from those stored values plus the time elapsed since boot.
 * getAndStoreCurrentNptTime must succeed once before getRealSyncTime can return nonzero.
 * shouldSynchronizeTime returns true when any of the three stored values is missing or
 * nonpositive. clerTimeData removes those three values, which resets both methods to their
 * unsynced results.
 */
package net.velberio.plugins.Vix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import java.util.Date;

public class TimeSyncUtils {

    private static String SNTP_HOST = "ntp1.inrim.it";

    private static int SNTP_TIMEOUT = 2000;
    private static String TAG = "TimeSyncUtils";
    public static String SK_SYNC_TIME = "SYNC_TIME";
    public static String SK_ELS_TIME_UPD = "ELS_TIME_UPD";
    public static String SK_NTP_TIME = "NTP_TIME";
    public static String SK_LOCAL_TIME = "LOCAL_TIME";
    public static String SK_LATEST_LOCAL_DELTA_ERROR = "LATEST_LOCAL_DELTA_ERROR";

    private Context mContext =null;


    public TimeSyncUtils (Context context){
        mContext = context;
    }


    public long getAndStoreCurrentNptTime() {
        SntpClient client = new SntpClient();
        if (client.requestTime(SNTP_HOST, SNTP_TIMEOUT)) {
            long ntpTime = client.getNtpTime();
            // Adds the boot-clock time that has passed since getNtpTimeReference, so the result
            // tracks the present moment. For example, ntpTime 1000000, reference 5000 and elapsed
            // 5200 give 1000200.
            long currentTime = ntpTime + SystemClock.elapsedRealtime() - client.getNtpTimeReference();

            long timeFromBoot = SystemClock.elapsedRealtime();
            Time mTime = new Time();
            mTime.setToNow();
            long localTime = mTime.toMillis(false);

            // A positive delta means the device clock is ahead of network time. For example, local
            // 1000500 against 1000200 gives 300 ms.
            long delta = localTime-currentTime;

            Log.w(TAG, "Real Time: " + currentTime+ " delta: "+ delta);

            storeTimeData(currentTime,localTime,timeFromBoot,delta);

            return currentTime;
        }

        // A failed request returns 0 and leaves the stored values unchanged, so callers must treat
        // 0 as unsynced.
        return 0;
    }

    public void storeTimeData(long currentTime, long localTime, long timeFromBoot, long deltaError){
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                SK_SYNC_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(SK_ELS_TIME_UPD, timeFromBoot);
        editor.putLong(SK_NTP_TIME, currentTime);
        editor.putLong(SK_LOCAL_TIME, localTime);
        editor.putLong(SK_LATEST_LOCAL_DELTA_ERROR, deltaError);
        // commit writes synchronously, so a following getRealSyncTime reads the new values.
        editor.commit();
    }

    /**
     * The delta error entry is kept; removing the other three is enough to make getRealSyncTime
     * return 0.
     */
    public void clerTimeData(){
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                SK_SYNC_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(SK_ELS_TIME_UPD);
        editor.remove(SK_NTP_TIME);
        editor.remove(SK_LOCAL_TIME);
        editor.commit();
    }


    public long getRealSyncTime() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                SK_SYNC_TIME, Context.MODE_PRIVATE);

        long timeFromBoot = sharedPref.getLong(SK_ELS_TIME_UPD, 0);
        long currentTime = sharedPref.getLong(SK_NTP_TIME, 0);
        long localTime = sharedPref.getLong(SK_LOCAL_TIME, 0);

        if(timeFromBoot>0&&currentTime>0&&localTime>0) {

            // For example, NTP time 1000200 stored at boot-clock 5200, read at boot-clock 65200,
            // gives 1060200.
            long realTime = currentTime + ((SystemClock.elapsedRealtime() - timeFromBoot));

            String nowAsString = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(realTime)).toString();

            Log.d(TAG, "Real Time: " + realTime + " = " + nowAsString);

            return realTime;
        }else {
            Log.w(TAG, "Real Time: NON SINCRONIZZATO");
            return 0;
        }
    }

    public Boolean shouldSynchronizeTime() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                SK_SYNC_TIME, Context.MODE_PRIVATE);
        Boolean res = false;

        long timeFromBoot = sharedPref.getLong(SK_ELS_TIME_UPD, 0);
        long currentTime = sharedPref.getLong(SK_NTP_TIME, 0);
        long localTime = sharedPref.getLong(SK_LOCAL_TIME, 0);

        res = (timeFromBoot<=0||currentTime<=0||localTime<=0)?true:false;

        Log.d(TAG, "Should Sync TIME: " + res);
        return res;
    }

    }
