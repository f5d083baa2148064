package app;

import android.util.Log;

/**
 * The library's logger over android.util.Log. One shared instance, from get().
 */
public class AppLogger {
    // Android cuts log tags longer than this.
    private static final int MAX_TAG_LENGTH = 23;
    private static final AppLogger instance = new AppLogger();

    public static String tag(String name) {
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public static AppLogger get() {
        return instance;
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
