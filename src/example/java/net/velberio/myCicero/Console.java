package net.velberio.myCicero;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.nfc.cardemulation.HostApduService;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import net.velberio.libatacnfchce.biz.HceWorker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import sntp.SntpServer;

/**
 * The start of the app for a console: MainActivity launched under Robolectric, with the page's side
 * of the Cordova bridge played from standard input. Each line is `Service action [JSON args]`; each
 * PluginResult is printed as `status message keepCallback`. The service `Host` does the device's part:
 * `Host mount` mounts the external storage, `Host grant [permissions]` grants permissions,
 * `Host answerPermissions [true|false]` answers the last permission request,
 * `Host broadcast [action, {extras}]` sends a broadcast (no extras when the object is left out),
 * `Host apdu [hex]` hands an APDU to the NFC card service and gives its answer in hex. Each start also starts
 * the ticketing server stand-in the SDK talks to (TicketServerStart) and the SNTP stand-in (stubs/sntp).
 */
@RunWith(RobolectricTestRunner.class)
public class Console
{
    private static final long TIMEOUT_MS = 60000;
    /** The console device's Android id, set once at its start as a phone has one. */
    public static final String ANDROID_ID = "console-device-0001";

    public final MainActivity activity;
    private final ThreadPoolExecutor threadPool;
    private HostApduService cardService;

    public Console()
    {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock (Robolectric's starts in 1970)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaInterfaceImpl cordova = (CordovaInterfaceImpl) field(CordovaActivity.class, "cordovaInterface", activity);
        threadPool = (ThreadPoolExecutor) cordova.getThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(threadPool);
        SntpServer.startOnce();
        TicketServerStart.start(activity);
    }

    public static void main(String[] args)
    {
        System.exit(new JUnitCore().run(Request.method(Console.class, "run")).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) continue;
            try {
                for (PluginResult r : exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]")) {
                    System.out.println(PluginResult.StatusMessages[r.getStatus()] + " " + r.getMessage() + " " + r.getKeepCallback());
                }
            } catch (Throwable t) { // the app would crash here
                System.out.println("Crash " + t);
            }
            System.out.flush();
        }
    }

    public CordovaWebView webView()
    {
        return (CordovaWebView) field(CordovaActivity.class, "appView", activity);
    }

    /** Hands a call to a plugin as the bridge does, runs the host's part until it is quiet, and gives the results. */
    public List<PluginResult> exec(String service, String action, String rawArgs) throws Exception
    {
        final List<PluginResult> results = new ArrayList<>();
        if (service.equals("Host")) {
            String answer = host(action, new JSONArray(rawArgs));
            if (answer != null) results.add(new PluginResult(PluginResult.Status.OK, answer));
        } else {
            CordovaPlugin plugin = webView().getPluginManager().getPlugin(service);
            CallbackContext callback = new CallbackContext(service + action, webView()) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    synchronized (results) { results.add(result); }
                }
            };
            if (plugin == null) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            } else if (!plugin.execute(action, rawArgs, callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        }
        settle();
        synchronized (results) { return new ArrayList<>(results); }
    }

    private String host(String action, JSONArray args) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        switch (action) {
            case "mount":
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                break;
            case "grant":
                for (int i = 0; i < args.length(); i++) {
                    Shadows.shadowOf(app).grantPermissions(args.getString(i));
                }
                break;
            case "answerPermissions":
                ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
                int[] grants = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(grants, args.optBoolean(0) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                break;
            case "broadcast":
                Intent intent = new Intent(args.getString(0));
                JSONObject extras = args.optJSONObject(1);
                for (java.util.Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = extras.get(key);
                    if (value instanceof Boolean) intent.putExtra(key, (Boolean) value); else intent.putExtra(key, String.valueOf(value));
                }
                app.sendBroadcast(intent);
                break;
            case "apdu":
                if (cardService == null) cardService = Robolectric.buildService(HceWorker.class).create().get();
                return hex(cardService.processCommandApdu(hex(args.optString(0)), null));
            default:
                throw new IllegalArgumentException("Unknown host action " + action);
        }
        return null;
    }

    private static byte[] hex(String hex)
    {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Runs the plugins' threads, the main looper and the services the app started until nothing is left to do. */
    public void settle() throws Exception
    {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            boolean busy = threadPool.getActiveCount() > 0 || !threadPool.getQueue().isEmpty();
            busy |= !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            busy |= runStartedServices();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean runStartedServices() throws Exception
    {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        boolean ran = false;
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends android.app.IntentService>) cls, intent).create().handleIntent();
                ran = true;
            }
        }
        return ran;
    }

    private static Object field(Class<?> cls, String name, Object target)
    {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
