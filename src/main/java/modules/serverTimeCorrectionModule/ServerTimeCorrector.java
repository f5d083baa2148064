/*
 * Keeps a device-to-server clock offset in whole seconds, stored through TimeCorrectionStore in
 * SdkPreferences, and applies it to timestamps. setServerTime records the offset. getCorrectedTime
 * and applyCorrection read it back, optionally negate it, scale it to milliseconds and add it.
 */
package modules.serverTimeCorrectionModule;

import core.SdkPreferences;

import exceptions.SDKNotInitializedException;

import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.TimeCorrectionStore;

import sdk.APIProvider;

public class ServerTimeCorrector {



    /**
     * If true, then device time will be increased by negative server time correction,
     * otherwise device time will be increased by server time correction
     */
    public static boolean negateOffset = false;
    /**
     * useNegatedOffset feeds correctTime, while negateOffset feeds getCorrectedTime. With the
     * defaults, correctTime subtracts the offset and getCorrectedTime adds it.
     */
    public static boolean useNegatedOffset = true;


    private static int applyOffset(boolean negate, int offset) {
        return negate ? -1 * offset : offset;
    }

    public static long getCorrectedTime(int mappingStyle) throws SDKNotInitializedException {

        SdkPreferences preferences = SdkPreferences.getInstance(APIProvider.getContext());
        int offset = TimeCorrectionStore.getCorrection(preferences);

        long currentTimeMillis = System.currentTimeMillis();

        switch (mappingStyle){
            case 0:
                // Style 0 adds the offset in milliseconds: an offset of 30 with negateOffset false
                // gives now + 30000. Any other style returns the raw device clock.
                return currentTimeMillis + ((applyOffset(ServerTimeCorrector.negateOffset, offset)) * 1000);
            default:
                return currentTimeMillis;
        }

    }

    public static long correctTime(long timeInMSec){
        return applyCorrection(ServerTimeCorrector.useNegatedOffset, timeInMSec);
    }

    public static long applyCorrection(boolean negate, long dateInMSec) {

        int offset = 0;

        try
        {
            SdkPreferences preferences = SdkPreferences.getInstance(APIProvider.getContext());
            offset = TimeCorrectionStore.getCorrection(preferences);
        } catch (SDKNotInitializedException e)
        {
            // If the SDK is not initialized, offset stays 0 and the input time comes back
            // unchanged.
            e.printStackTrace();
        }
        return dateInMSec + ((applyOffset(negate, offset)) * 1000);
    }

    public static void setServerTime(long serverTime) throws SDKNotInitializedException {
        SdkPreferences prefs = SdkPreferences.getInstance(APIProvider.getContext());
        // The offset is server minus device time, truncated toward zero to whole seconds. For
        // example, server 1,000,005,900 ms against device 1,000,000,000 ms stores 5.
        TimeCorrectionStore.setCorrection(prefs, (int) ((serverTime - System.currentTimeMillis()) / 1000));
    }

}
