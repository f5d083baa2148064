package o;

import android.util.Log;

/**
 * Stand-in for the push service's logger: writes each message to the Android log.
 */
public class Logger {
    public void log(String message) {
        Log.d("OutcomeStore", message);
    }
}
