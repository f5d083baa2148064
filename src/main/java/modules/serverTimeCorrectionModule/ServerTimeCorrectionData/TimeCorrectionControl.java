/*
 * Keeps one boolean preference that switches the stored server time correction on or off, and
 * TimeCorrectionStore.getCorrection reads 0 whenever it is off.
 */
package modules.serverTimeCorrectionModule.ServerTimeCorrectionData;

import core.SdkPreferences;

import modules.security.HashUtils;

/**
 * Whether the stored server time correction applies (the configuration's TimeAdjustmentRequired).
 */
public class TimeCorrectionControl {

    private static final String enabledKey = HashUtils.resolve("time_correction_enabled");

    public static void enableCorrection(SdkPreferences prefs) {
        prefs.putBoolean(enabledKey, true);
    }

    public static void disableCorrection(SdkPreferences prefs) {
        prefs.putBoolean(enabledKey, false);
    }

    public static boolean isCorrectionEnabled(SdkPreferences prefs) {
        // The default is true, so the correction applies until disableCorrection has been called.
        return prefs.getBoolean(enabledKey, true);
    }
}
