/*
 * Reports the device's NFC state as one of four enum values by asking the system NFC service for
 * its default adapter, then checking the platform version and whether that adapter is enabled.
 */
package net.velberio.plugins.Vix;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

public class NFCDetector {
    private Context mContext;

    public NFCDetector(Context mContext) {
        this.mContext = mContext;
    }

    public NFC_STATUS getNfcStatus ( ) {
        NfcManager mNfcManager = ((NfcManager) mContext.getSystemService(Context.NFC_SERVICE));
        NfcAdapter mNfcAdapter = mNfcManager.getDefaultAdapter();

        // The checks run in order, so a missing adapter wins over an old OS, and the enabled flag
        // is read only on KitKat or later.
        if (mNfcAdapter == null) {
            return NFC_STATUS.NOT_INSTALLED;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return NFC_STATUS.NOT_SUPPORTED;
        } else if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            return NFC_STATUS.INACTIVE;
        }
        return NFC_STATUS.ACTIVE;
    }

    public enum NFC_STATUS {
        NOT_INSTALLED,
        NOT_SUPPORTED,
        INACTIVE,
        ACTIVE
    }
}
