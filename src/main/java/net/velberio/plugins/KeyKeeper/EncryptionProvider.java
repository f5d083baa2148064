/*
 * Encrypts and decrypts strings with AES, using a 128-bit key derived from a secret string.
 * buildKey joins a static key from DataProtectionKeyProvider with a hashed id from
 * DeviceIdProvider, chosen by mode, and buildAes128Key turns that text into key bytes. encrypt and
 * decrypt use the instance-id mode. decryptRecovery uses either the live device id or the id saved
 * in preferences. Ciphertext travels as Base64 text, and failures are logged and returned as null,
 * or as an empty string in decryptRecovery, instead of being thrown.
 */
package net.velberio.plugins.KeyKeeper;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.velberio.plugins.DeviceInformation.DeviceIdProvider;

import androidx.core.content.ContextCompat;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

class EncryptionProvider
{
	private final String TAG = "EncryptionProvider";
	private final Charset UTF8_CHARSET = StandardCharsets.UTF_8;
	private final String AES = "AES";

	/**
	 * These are constant strings, which is what lets buildKey use them as switch case labels.
	 */
	private final String MODE_FROM_INSTANCE_ID          = "net.velberio.plugins.KeyKeeper.ModeFromInstanceId";
	private final String MODE_FROM_DEVICE_ID            = "net.velberio.plugins.KeyKeeper.ModeFromDeviceId";
	private final String MODE_FROM_SHARED_PREFERENCES   = "net.velberio.plugins.KeyKeeper.ModeFromSharedPreferences";

	private final Context mContext;
	/**
	 * Used only to obtain the key provider in GetKeyProvider.
	 */
	private final CordovaInterface cordova;
	private final CordovaWebView webView;

	EncryptionProvider(Context context, CordovaInterface cordova, CordovaWebView webView) {
		this.mContext = context;
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * Returns the Base64 text of the ciphertext of the UTF-8 bytes, or null if key building, the
	 * cipher or a null data argument throws.
	 */
	String encrypt(String data)
	{
		String ret = null;
		String key;

		try {
			key = buildKey(MODE_FROM_INSTANCE_ID);

			Cipher c = Cipher.getInstance(AES);
			SecretKeySpec k = buildAes128Key(key);
			c.init(Cipher.ENCRYPT_MODE, k);

			byte[] encVal = c.doFinal(data.getBytes(UTF8_CHARSET));
			// Base64.DEFAULT output may contain line breaks, and the decode in decryptDataWithKey
			// uses the same flag and accepts them.
			ret = Base64.encodeToString(encVal, Base64.DEFAULT);

		} catch (Exception e) {
			Log.e(TAG, "Exception in encrypt(): " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Reverses encrypt: it Base64-decodes the input, decrypts it with the key derived from the
	 * given text and reads the bytes as UTF-8; any exception gives null.
	 */
	private String decryptDataWithKey(String data, String key)
	{
		String ret = null;

		try {
			Cipher c = Cipher.getInstance(AES);
			SecretKeySpec k = buildAes128Key(key);
			c.init(Cipher.DECRYPT_MODE, k);

			byte[] base64DecVal = Base64.decode(data, Base64.DEFAULT);
			byte[] decVal = c.doFinal(base64DecVal);
			ret = new String(decVal, UTF8_CHARSET);

		} catch (Exception e) {
			Log.e(TAG, "Exception in decryptDataWithKey(): " + e.getMessage());
		}

		return ret;
	}

	String decrypt(String data)
	{
		String decryptedData = null;

		try {
			String key = buildKey(MODE_FROM_INSTANCE_ID);
			decryptedData = decryptDataWithKey(data, key);

		} catch (Exception e) {
			Log.w(TAG, "Exception in decrypt()" + e.getMessage());
		}

		return decryptedData;
	}

	/**
	 * Can return the decrypted text, null when decryptDataWithKey fails, or "" when an exception
	 * escapes before that, such as the IllegalStateException from buildKey.
	 */
	String decryptRecovery(String data)
	{
		String decryptedData = "", key;

		try {
			// Permission check
			boolean permissionGranted = ContextCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == 0;
			boolean pieOrOlder = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
			// This is the same test getDeviceID applies. When it holds, the device id is rebuilt
			// live and saved again; otherwise the id saved earlier is read back.
			if (pieOrOlder && permissionGranted) {
				Log.i(TAG,  "Provo a generare la key mediante deviceId");
				key = buildKey(MODE_FROM_DEVICE_ID);
			} else {
				Log.i(TAG, "DeviceId non accessibile. Provo a ricostruire la key mediante shared preferences");
				key = buildKey(MODE_FROM_SHARED_PREFERENCES);
			}
			decryptedData = decryptDataWithKey(data, key);

		} catch (Exception e) {
			Log.e(TAG, "Exception in decryptRecovery(): " + e.getMessage());
		}

		return decryptedData;
	}

	private SecretKeySpec buildAes128Key(String staticKey)
	{
		SecretKeySpec key = null;

		try {
			byte[] secretBytes = staticKey.getBytes(UTF8_CHARSET);
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// SHA-1 yields 20 bytes, and keeping the first 16 gives an AES-128 key. A null return
			// makes Cipher.init fail inside the caller's catch.
			byte[] keyBytes = Arrays.copyOf(md.digest(secretBytes), 16);
			key = new SecretKeySpec(keyBytes, AES);

		} catch (Exception e) {
			Log.e(TAG, "Exception inside EncryptionProvider"); }

		return key;
	}

	private String buildKey(String mode)
	{
		String staticKey = null;
		String idKey = null;

		try {
			staticKey = GetKeyProvider().GetDataSecurityKey(mContext, true);
		} catch (InstantiationException e) {
			// Senza la chiave statica non si cifra ne' si decifra
			throw new IllegalStateException(e);
		}

		try {
			switch (mode)
			{
				case MODE_FROM_INSTANCE_ID:
					idKey = DeviceIdProvider.getHashedInstanceID();
					break;
				case MODE_FROM_DEVICE_ID:
					idKey = DeviceIdProvider.getHashedDeviceID(mContext);
					break;
				case MODE_FROM_SHARED_PREFERENCES:
					idKey = DeviceIdProvider.getHashedDeviceIDFromPreferences(mContext);
					break;
				default:
					throw new Exception("Mode non valido: impossibile generare chiave");
			}
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			Log.e(TAG, "Impossibile recuperare Instance ID: " + e.getMessage());
		} catch (Exception e) { Log.e(TAG, e.getMessage()); }
		// When the id lookup fails or yields null, idKey stays null and the text "null" is
		// appended, so the key then varies only with the static part.
		return staticKey + idKey;
	}

	private DataProtectionKeyProvider GetKeyProvider() throws InstantiationException {
		return DataProtectionKeyProvider.GetInstance(cordova, webView);
	}
}
