/*
 * Derives device identifiers and their SHA-1 hashes for code that builds keys from them. One
 * identifier comes from the Firebase instance id. The other combines the Android ID with the
 * telephony device id. Both are folded into a UUID string built from Java hash codes. Each time
 * the telephony-based id is computed, it is written to private shared preferences, so
 * getHashedDeviceIDFromPreferences can still hash it later when the live id can no longer be read.
 * Every public method logs a hashing failure and rethrows it.
 */
package net.velberio.plugins.DeviceInformation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdProvider
{
	private static final String TAG = "DeviceIdProvider";
	/**
	 * The preference file name, which is also the prefix of the stored key, so saving and reading
	 * must use the same pair.
	 */
	private static final String SHARED_PREFERENCE_NAME = "net.velberio.plugins.DeviceInformation";
	private static final String SHARED_PREFERENCE_DEVICE_ID_KEY = SHARED_PREFERENCE_NAME + ".DeviceID";

	private static void saveDeviceIdInPreferences(Context context, String deviceId)
	{
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SHARED_PREFERENCE_DEVICE_ID_KEY, deviceId);
		editor.apply();
	}

	private static String getDeviceIdFromPreferences(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns null when nothing was ever saved and the stored string otherwise; the "" default
		// is not reached because contains is checked first.
		return pref.contains(SHARED_PREFERENCE_DEVICE_ID_KEY) ? pref.getString(SHARED_PREFERENCE_DEVICE_ID_KEY, "") : null;
	}

	private static String getInstanceId()
	{
		String instanceId = FirebaseInstanceId.getInstance().getId();
		int floodedPart = instanceId.hashCode();
		// The high half is the hash code sign-extended to 64 bits, and the low half is the same
		// hash moved into the upper 32 bits, so its lower 32 bits are zero; a hash of 5 gives
		// 00000000-0000-0005-0000-000500000000.
		return new UUID(floodedPart, (long)instanceId.hashCode() << 32).toString();
	}

	/**
	 * Returns the empty string unless the device runs API 28 or lower and READ_PHONE_STATE is
	 * granted; a SecurityException is logged and rethrown.
	 */
	private static String getDeviceID(Context context) {
		// Permission check
		boolean permissionGranted = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0;
		// Build version must be less or equal to Pie (API 28)
		boolean pieOrOlder = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
		if (pieOrOlder && permissionGranted) {
			try {
				// Prefixing "" turns a null result into the text "null", so hashCode below is
				// never called on null.
				String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String telephonyDeviceId = "" + tm.getDeviceId();
				int floodedPart = androidId.hashCode();
				String deviceId = new UUID(floodedPart, (long)telephonyDeviceId.hashCode() << 32).toString();
				// Saving on every live computation is what gives getHashedDeviceIDFromPreferences
				// a value once the conditions above stop holding.
				saveDeviceIdInPreferences(context, deviceId);
				return deviceId;
			} catch (SecurityException e) {
				Log.e(TAG, "Need READ_PHONE_STATE permission to get deviceId: " + e.getMessage());
				throw e;
			}
		} else {
			return "";
		}
	}

	public static String getHashedInstanceID() throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		try {
			return AeSimpleSHA1.SHA1(getInstanceId());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
			throw e;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
			throw e;
		}
	}

	public static String getHashedDeviceID(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		try {
			return AeSimpleSHA1.SHA1(getDeviceID(context));
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
			throw e;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
			throw e;
		}
	}

	public static String getHashedDeviceIDFromPreferences(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		try {
			String deviceId = getDeviceIdFromPreferences(context);
			// Returns null for a missing or empty stored id, so callers can tell that there was
			// nothing to hash.
			return deviceId == null || deviceId.isEmpty() ? null : AeSimpleSHA1.SHA1(deviceId);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
			throw e;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Cannot create SHA1 hash of UUID: " + e.getMessage());
			throw e;
		}
	}
}
