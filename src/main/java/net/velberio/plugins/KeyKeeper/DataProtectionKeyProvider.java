package net.velberio.plugins.KeyKeeper;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * Chiave di protezione dei dati dell'app: generata al primo uso e conservata nelle shared preferences.
 */
class DataProtectionKeyProvider
{
	private static final String SHARED_PREFERENCE_NAME = "net.velberio.plugins.KeyKeeper";
	private static final String SHARED_PREFERENCE_KEY = SHARED_PREFERENCE_NAME + ".DataSecurityKey";

	private static DataProtectionKeyProvider instance;

	static synchronized DataProtectionKeyProvider GetInstance(CordovaInterface cordova, CordovaWebView webView) throws InstantiationException
	{
		if (cordova == null || webView == null) throw new InstantiationException("KeyKeeper non avviato");
		if (instance == null) instance = new DataProtectionKeyProvider();
		return instance;
	}

	/** Restituisce la chiave conservata; se manca e createIfMissing e' true ne genera e conserva una nuova. */
	synchronized String GetDataSecurityKey(Context context, boolean createIfMissing)
	{
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String key = pref.getString(SHARED_PREFERENCE_KEY, null);
		if (key == null && createIfMissing) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) hex.append(String.format("%02x", b));
			key = hex.toString();
			pref.edit().putString(SHARED_PREFERENCE_KEY, key).commit();
		}
		return key;
	}
}
