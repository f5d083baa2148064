/*
 * Redirects the app's logcat output into a timestamped file on external storage, driven by the
 * Cordova actions enable, disable and getStatus. Each action runs on the Cordova thread pool and
 * answers through its callback. The chosen state is kept in private shared preferences, and
 * initialize restarts capture when that state says enabled. Enabling checks mounted storage and
 * WRITE_EXTERNAL_STORAGE. If the check fails, it requests the permission, and
 * onRequestPermissionResult starts capture once everything is granted. The running "logcat -f"
 * process is held in a static field, so every start or stop destroys the previous capture first.
 */
package net.velberio.plugins.LogToFile;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe deputata alla redirezione del logcat in un file (della forma logcat<timestamp>.txt).
 */
@SuppressWarnings({"SameParameterValue", "BooleanMethodIsAlwaysInverted"})
public class LogToFile extends CordovaPlugin
{
	private static final String REDIRECTION_ENABLED = "REDIRECTION_ENABLED";
	private static final String REDIRECTION_DISABLED = "REDIRECTION_DISABLED";
	private static final String TAG = "LogToFile";

	private static final String PREFERENCES_NAMESPACE = "net.velberio.logtofile";
	private static final String PREFERENCE_REDIRECTION = "redirection";

	// Il processo "logcat -f" in corso, da fermare prima di una nuova cattura o alla disattivazione
	private static Process logcatProcess;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// A missing status reads as disabled, so capture is restarted at startup only
				// after an earlier successful enable.
				String currentStatus = getRedirectionStatusFromPreferences();
				if (currentStatus.equals(REDIRECTION_ENABLED)) { enableLogRedirectionToFile(); }
			} });
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
		// The work is queued and answered through callbackContext, while execute itself returns
		// true at once.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					ACTION a = ACTION.fromString(action);

					switch (a) {
						case enable:
							try {
								enableLogRedirectionToFile();
								// Sent as soon as enableLogRedirectionToFile returns, whether
								// capture started or only a permission request went out; the saved
								// status changes only when logcat is actually launched.
								callbackContext.sendPluginResult(createResult(true, REDIRECTION_ENABLED, "Log redirection enabled (or permission requested)"));
							} catch (Exception e) {
								Log.e(TAG, "Exception inside execute() during enable action: " + e.getMessage());
								callbackContext.sendPluginResult(createErrorResult("InternalError",  e.getMessage()));
							}
							break;
						case disable:
							try {
								disableLogRedirectionToFile();
								callbackContext.sendPluginResult(createResult(true, REDIRECTION_DISABLED, "Log redirection disabled"));
							} catch (Exception e) {
								Log.e(TAG, "Exception inside execute() during disable action: " + e.getMessage());
								callbackContext.sendPluginResult(createErrorResult("InternalError", e.getMessage()));
							}
							break;
						case getStatus:
							try {
								String status = getRedirectionStatusFromPreferences();
								callbackContext.sendPluginResult(createResult(true, status, "Current status: " + status));
							} catch (Exception e) {
								Log.e(TAG, "Exception inside execute() during disable getStatus: " + e.getMessage());
								callbackContext.sendPluginResult(createErrorResult("InternalError", e.getMessage()));
							}
							break;
						default:
							Log.d(TAG, "Ignoring unsupported action \"" + action + "\"");
							// Reached for ACTION.unknown, which fromString returns for any name
							// that is not an exact constant.
							callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
							break;
					}

				} catch (Exception e) {
					Log.e(TAG, "Exception inside execute(): " + e.getMessage());
					callbackContext.sendPluginResult(createErrorResult("InternalError", e.getMessage()));
					e.printStackTrace();
				}
			} });
		return true;
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// Any denied entry ends the handler without starting capture; an empty results
				// array skips the loop and starts it.
				for (int r : grantResults) {
					if (r == PackageManager.PERMISSION_DENIED) {
						// User refused permissions. We cannot do anything.
						return;
					}
				}
				redirectLogCatToFile();
			} });
	}

	private SharedPreferences getAppSharedPreferences() {
		return cordova.getActivity().getApplicationContext().getSharedPreferences(PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
	}

	private String getRedirectionStatusFromPreferences() {
		SharedPreferences sharedPref = getAppSharedPreferences();
		// A status that was never stored reads as REDIRECTION_DISABLED.
		return sharedPref.getString(PREFERENCE_REDIRECTION, REDIRECTION_DISABLED);
	}

	private void setRedirectionStatusInPreferences(String value) {
		SharedPreferences sharedPref = getAppSharedPreferences();
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(PREFERENCE_REDIRECTION, value);
		editor.apply();
	}

	// Wraps success, code and message in a JSON object with status OK or ERROR. If building the
	// JSON throws, an ERROR result with code InternalError and the exception message is returned
	// instead.
	private PluginResult createResult(boolean success, String code, String message) {
		PluginResult res;

		try {
			JSONObject res_js = new JSONObject();
			res_js.put("success", success);
			res_js.put("code", code);
			res_js.put("message", message);

			PluginResult.Status status = success ? PluginResult.Status.OK : PluginResult.Status.ERROR;
			res = new PluginResult(status, res_js);

		} catch (Exception e) {
			String error_msg = "Exception inside createResult(): " + e.getMessage();
			Log.e(TAG, error_msg);

			JSONObject error = new JSONObject();
			try {
				error.put("success", false);
				error.put("code", "InternalError");
				error.put("message", error_msg);
				error.put("data", null);
			} catch (Exception e2) {
				Log.e(TAG, "Exception inception inside createResult() catch block: " + e2.getMessage());
			}
			res = new PluginResult(PluginResult.Status.ERROR, error);
		}
		return res;
	}

	private PluginResult createErrorResult(String code, String message) {
		return createResult(false, code, message);
	}

	private void enableLogRedirectionToFile()
	{
		// A permission request is sent whenever this check fails, including when the only problem
		// is unmounted storage; capture then starts from onRequestPermissionResult.
		if (isExternalStorageWritable()) {
			redirectLogCatToFile();
		}
		else {
			cordova.requestPermissions(this, PERM_REQ_CODE, REQUIRED_PERMISSIONS);
		}
	}

	private void disableLogRedirectionToFile()
	{
		try {
			// Fermo la cattura su file in corso e svuoto il buffer di logcat
			if (logcatProcess != null) logcatProcess.destroy();
			Runtime.getRuntime().exec("logcat -c");
			// The status is saved as disabled only if neither exec call threw IOException.
			setRedirectionStatusInPreferences(REDIRECTION_DISABLED);
		} catch (IOException e) {
			Log.e(TAG, "IOException while executing logcat commands to disable log redirection: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private String getLogFolderName() {
		// This fallback is used when the app label cannot be read.
		String logFolderName = "ExampleLogs";

		try {
			PackageManager pm = cordova.getActivity().getPackageManager();
			logFolderName = (String) pm.getApplicationLabel(pm.getApplicationInfo(cordova.getActivity().getPackageName(), 0));
			// Stripping whitespace turns "My App" into "MyApp" and keeps that part of the path a
			// single token for Runtime.exec(String), which splits its command on whitespace.
			logFolderName = logFolderName.replaceAll("\\s+","");
		} catch (Exception e) {
			Log.d(TAG, "Non-blocking error (" + e.getMessage() + ") while trying to create a folder for logs named after the app. A generic \"ExampleLogs\" folder will be used");
		}

		return logFolderName;
	}

	private void redirectLogCatToFile()
	{
		// get the path
		String logDirectoryBasePath = String.valueOf(Environment.getExternalStorageDirectory());
		String logFolderName = getLogFolderName();

		// create a sub directory
		File logFolder = new File(logDirectoryBasePath + "/" + logFolderName);
		// The layout is <external storage>/<folder>/log/logcat<millis>.txt, for example
		// logcat12345.txt at 12345 ms. mkdir creates one level only, so the outer folder is
		// created before the log folder.
		File logDirectoryPath = new File(logFolder + "/log");
		// Timestamp
		long millisElapsed = System.currentTimeMillis();
		// Text file name
		File outputFile = new File(logDirectoryPath, "logcat" + millisElapsed + ".txt");
		// create the folder if it doesn't exist
		if (!logFolder.exists())
			logFolder.mkdir();
		// create the folder if it doesn't exist
		if (!logDirectoryPath.exists())
			logDirectoryPath.mkdir();
		try {
			// Fermo la cattura in corso, svuoto il buffer di logcat ed avvio una nuova cattura su file
			if (logcatProcess != null) logcatProcess.destroy();
			Runtime.getRuntime().exec("logcat -c");
			// Keeping the Process lets the next enable or disable stop this capture; exec does not
			// wait for it, so logging continues in the background.
			logcatProcess = Runtime.getRuntime().exec("logcat -f " + outputFile);
			// The saved status becomes enabled only after logcat was launched, which is what
			// initialize relies on at the next start.
			setRedirectionStatusInPreferences(REDIRECTION_ENABLED);
		} catch (IOException e) {
			Log.e(TAG, "IOException while executing logcat commands to enable log redirection: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable()
	{
		// MEDIA_MOUNTED means the storage is mounted with read and write access.
		boolean isExternalStorageMountedAndWriteable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		// Un'app legge il proprio log senza READ_LOGS, permesso concesso solo alle app di sistema
		boolean ret = isExternalStorageMountedAndWriteable
				&& ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == (PackageManager.PERMISSION_GRANTED);
		return ret;
	}

	/**
	 * Enumerazione di supporto per le azioni eseguibili
	 */
	enum ACTION {	unknown,
					disable,
					enable,
					getStatus;

		/**
		 * valueOf needs the exact, case-sensitive constant name; a null name or any other string
		 * maps to unknown, which execute answers with INVALID_ACTION.
		 */
		public static ACTION fromString(String action_str) {
			ACTION action;
			try {
				action = ACTION.valueOf(action_str);
			} catch (IllegalArgumentException e) {
				action = ACTION.unknown;
				Log.e(TAG, "Unsupported action \"" + action_str + "\" (" + e.getMessage() + ")");
			} catch (NullPointerException e) {
				action = ACTION.unknown;
				Log.e(TAG, "Invalid enum name for action \"" + action_str + "\" (" + e.getMessage() + ")");
			}
			return action;
		}
	}

	// These are the permissions requested whenever isExternalStorageWritable returns false.
	public static final String[] REQUIRED_PERMISSIONS = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// This request code is sent with that request; onRequestPermissionResult starts capture
	// without comparing it.
	private static final int PERM_REQ_CODE = 0;
}
