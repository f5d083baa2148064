/*
 * Exercises the LogToFile plugin, which starts a "logcat -f" process that writes to a numbered
 * logcat file under myCicero/log on external storage. The plugin reports its state as
 * REDIRECTION_ENABLED or REDIRECTION_DISABLED in a JSON "code" field. Tests mount storage and
 * grant or deny permissions through the Console's Host plugin, then count the log files and the
 * running logcat children. Together they cover enable, a second enable, disable, an unknown
 * action, a permission request answered no and then yes, and a stored enabled state that is acted
 * on at start.
 */
package net.velberio.plugins.LogToFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import net.velberio.myCicero.Console;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogToFileTest
{
    /**
     * Requires a single result and parses its message as the JSON status object.
     */
    private static JSONObject only(List<PluginResult> results) throws Exception
    {
        assertEquals(1, results.size());
        return new JSONObject(results.get(0).getMessage());
    }

    private static File[] logFiles()
    {
        // listFiles returns null when the folder does not exist yet, so that case counts as zero
        // files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "myCicero/log").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The running "logcat -f" processes, once the count is n or after 5 s. */
    private static long followers(long n) throws Exception
    {
        long count = -1;
        // Polls up to 100 times, 50 ms apart, and stops as soon as the count equals n; the sleep
        // sits in the update part, so it only runs after a count that misses.
        for (int i = 0; i < 100 && count != n; i++, Thread.sleep(50)) {
            // Counts only child processes of the test's JVM whose command line contains " -f ",
            // which picks out logcat writing to a file.
            count = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains(" -f ")).count();
        }
        return count;
    }

    @Test
    public void enableWritesTheLogAndDisableStopsIt() throws Exception
    {
        Console console = new Console();
        // Files from earlier tests stay in the folder, so every count is taken relative to this
        // starting number.
        int before = logFiles().length;
        assertEquals("REDIRECTION_DISABLED", only(console.exec("LogToFile", "getStatus", "[]")).getString("code"));
        console.exec("Host", "mount", "[]");
        // READ_LOGS is a system app's permission; an app reads its own log without it
        console.exec("Host", "grant", "[\"android.permission.WRITE_EXTERNAL_STORAGE\"]");

        JSONObject enabled = only(console.exec("LogToFile", "enable", "[]"));
        assertEquals("REDIRECTION_ENABLED", enabled.getString("code"));
        assertEquals(before + 1, logFiles().length);
        for (File f : logFiles()) assertTrue(f.getName().matches("logcat\\d+\\.txt"));
        assertEquals("REDIRECTION_ENABLED", only(console.exec("LogToFile", "getStatus", "[]")).getString("code"));
        // a new redirection replaces the running one, and disable stops it
        console.exec("LogToFile", "enable", "[]");
        // Only one follower is running after the second enable, which shows that the first process
        // was stopped.
        assertEquals(1, followers(1));
        assertEquals("REDIRECTION_DISABLED", only(console.exec("LogToFile", "disable", "[]")).getString("code"));
        // Polling for zero waits for the stopped process to exit.
        assertEquals(0, followers(0));
        List<PluginResult> unknown = console.exec("LogToFile", "rotate", "[]");
        assertEquals(1, unknown.size());
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), unknown.get(0).getStatus());
    }

    @Test
    public void missingPermissionsAreAskedAndOnlyAGrantRedirects() throws Exception
    {
        Console console = new Console();
        int before = logFiles().length;
        // With the required permissions denied, enable still reports REDIRECTION_ENABLED but
        // writes no file until the permission request is answered.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LogToFile.REQUIRED_PERMISSIONS);
        console.exec("Host", "mount", "[]");
        assertEquals("REDIRECTION_ENABLED", only(console.exec("LogToFile", "enable", "[]")).getString("code"));
        assertEquals(before, logFiles().length);
        // A refused request leaves the file count unchanged.
        console.exec("Host", "answerPermissions", "[false]");
        assertEquals(before, logFiles().length);
        console.exec("LogToFile", "enable", "[]");
        // Only a granted request starts the redirection, which adds one file.
        console.exec("Host", "answerPermissions", "[true]");
        assertEquals(before + 1, logFiles().length);
    }

    @Test
    public void storedEnabledRedirectsAgainAtStart() throws Exception
    {
        // Stores the enabled state in the preferences the plugin reads at start, before any
        // Console exists.
        RuntimeEnvironment.getApplication().getSharedPreferences("net.velberio.logtofile", Context.MODE_PRIVATE)
                .edit().putString("redirection", "REDIRECTION_ENABLED").commit();
        int before = logFiles().length;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LogToFile.REQUIRED_PERMISSIONS);
        // Building a Console starts the plugins, and settle lets queued work run, so the stored
        // state alone produces a new log file.
        new Console().settle();
        assertEquals(before + 1, logFiles().length);
    }
}
