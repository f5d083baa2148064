package modules.serverTimeCorrectionModule.ServerTimeCorrectionData;

import core.SdkPreferences;

import modules.security.HashUtils;

/**
 * The offset of the server's clock from the device's, in whole seconds. It reads 0 while the
 * correction is disabled.
 */
public class TimeCorrectionStore {

    private static final String correctionKey = HashUtils.resolve("time_correction");

    public static void setCorrection(SdkPreferences prefs, int seconds) {
        prefs.putInt(correctionKey, seconds);
    }

    public static int getCorrection(SdkPreferences prefs) {
        return TimeCorrectionControl.isCorrectionEnabled(prefs) ? prefs.getInt(correctionKey, 0) : 0;
    }
}
