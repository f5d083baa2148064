/*
 * Cordova plugin for the encrypt, decrypt and decryptRecovery actions; any other action returns
 * false, so Cordova treats it as unhandled. Each accepted call runs on Cordova's thread pool and
 * builds a fresh EncryptionProvider from the application context. It passes the first argument to
 * that provider, or an empty string when the argument is absent.
 */
package net.velberio.plugins.KeyKeeper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * Plugin che cifra e decifra i dati dell'app tramite EncryptionProvider.
 */
public class KeyKeeper extends CordovaPlugin
{
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
		if (!action.equals("encrypt") && !action.equals("decrypt") && !action.equals("decryptRecovery")) return false;

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				EncryptionProvider provider = new EncryptionProvider(cordova.getActivity().getApplicationContext(), cordova, webView);
				String data = args.optString(0);
				String result;
				switch (action) {
					case "encrypt": result = provider.encrypt(data); break;
					case "decrypt": result = provider.decrypt(data); break;
					default: result = provider.decryptRecovery(data); break;
				}
				// A null result from the provider is the only failure signal and becomes an error
				// that names the action.
				if (result != null) callbackContext.success(result);
				else callbackContext.error("KeyKeeper: " + action + " failed");
			} });
		// Returns at once; the answer reaches callbackContext later, from the pool thread.
		return true;
	}
}
