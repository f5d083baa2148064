/*
 * Reacts to connectivity-change broadcasts. When the active network is connected or connecting, it
 * starts two background tasks: one stores a fresh network time if TimeSyncUtils says a sync is
 * due, and the other asks APIProvider to update its correction factor. A broadcast without extras
 * is ignored, and a lost connection is only logged.
 */
package net.velberio.plugins.Vix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import sdk.APIProvider;

public class NetworkStateReceiver extends BroadcastReceiver {
  private static final String TAG = "NetworkStateReceiver";

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.d("NetworkStateReceiver", "Network connectivity change");
    // Broadcasts that carry no extras bundle are skipped entirely, even when a network is up.
    if (intent.getExtras() != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
      if (ni != null && ni.isConnectedOrConnecting()) {
        Log.i("NetworkStateReceiver", "Network " + ni.getTypeName() + " connected");
        // The network work must leave the main thread that onReceive runs on, hence the AsyncTask;
        // no result is handed back, so onPostExecute is empty.
        new AsyncTask < Void, Void, Void > () {

          @Override
          protected Void doInBackground(Void...params) {
            TimeSyncUtils utils = new TimeSyncUtils(context);
            if (utils.shouldSynchronizeTime()) {
              utils.getAndStoreCurrentNptTime();
            }
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
          }
        }.execute();

        new AsyncTask < Void, Void, Void > () {
          @Override
          protected Void doInBackground(Void...params) {
            Log.d("NetworkStateReceiver", "Vix Updating Correction Factor on network connectivity change.");
            APIProvider.updateCorrectionFactor(null);
            return null;
          }
        }.execute();
      } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
        Log.d("NetworkStateReceiver", "There's no network connectivity");
      }
    }
  }
}
