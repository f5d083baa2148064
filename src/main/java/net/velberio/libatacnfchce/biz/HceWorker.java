/*
 * Android host card emulation service that answers APDU commands from an NFC reader by matching
 * their class, instruction and parameter bytes. onCreate fetches the CardEmulator instance and
 * initializes it, and processCommandApdu classifies each command and then picks a response. Only
 * select application and read record are forwarded to that shared emulator, and every other
 * outcome is a fixed two-byte status word. The emulator field may stay null, so each use of it is
 * guarded.
 */
package net.velberio.libatacnfchce.biz;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import emulation.CardEmulator;

public class HceWorker extends HostApduService {

    String TAG = "HCEWORKER";
    /**
     * Set once in onCreate and stays null if getInstance returns null, in which case forwarded
     * commands fall back to 6986.
     */
    CardEmulator cardHandler;

    /**
     * One value per recognised command kind, plus none for bytes matching no pattern.
     */
    enum ApduType {
        none,
        selectApplication,
        selectFile,
        readRecord,
        updateRecord,
        appendRecord,
        increaseCounters,
        decreaseCounters,
        openSecureSession,
        closeSecureSession
    }
    @Override
    public void onCreate() {
        cardHandler = CardEmulator.getInstance(this);
        if (cardHandler != null) {
            cardHandler.initialize();
        }
    }

    @Override
    public void onDeactivated(int reason) {

    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        byte[] retValue;
        ApduType apduType = classify(commandApdu);

        // Only select application and read record reach the emulator, when there is one. Other
        // recognised commands answer 6986 (command not allowed), and unrecognised ones answer 6D00
        // (instruction not supported), as ISO 7816 status words.
        switch (apduType) {
            case selectApplication:
                // The emulator's reply is returned unchanged, so it must already hold any data
                // followed by its own status word.
                retValue = cardHandler != null ? cardHandler.selectApplication(commandApdu) : new byte[] {0x69,(byte)0x86};
                break;
            case selectFile:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case readRecord:
                retValue = cardHandler != null ? cardHandler.readRecord(commandApdu) : new byte[] {0x69,(byte)0x86};
                break;
            case updateRecord:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case appendRecord:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case increaseCounters:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case decreaseCounters:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case closeSecureSession:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case openSecureSession:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
            case none:
                retValue = new byte[] {0x6D,0x0};
                break;
            default:
                retValue = new byte[] {0x69,(byte)0x86};
                break;
        }
        return retValue;
    }

    /**
     * First match wins, but the checked INS/P1 values are pairwise distinct, so reordering the
     * tests does not change the result. For example, 00 A4 04 … is select application and 94 A4 02
     * … is select file.
     */
    private ApduType classify(byte[] data) {
        ApduType apduType = ApduType.none;
        if (isSelectApplication(data)) {
            apduType = ApduType.selectApplication;
        } else if (isReadRecord(data)) {
            apduType =ApduType.readRecord;
        } else if (isUpdateRecord(data)) {
            apduType = ApduType.updateRecord;
        } else if (isAppendRecord(data)) {
            apduType = ApduType.appendRecord;
        } else if (isIncreaseCounters(data)) {
            apduType = ApduType.increaseCounters;
        } else if (isDecreaseCounters(data)) {
            apduType = ApduType.decreaseCounters;
        } else if (isSelectFile(data)) {
            apduType = ApduType.selectFile;
        } else if (isOpenSecureSession(data)) {
            apduType = ApduType.openSecureSession;
        } else if (isCloseSecureSession(data)) {
            apduType = ApduType.closeSecureSession;
        }
        return apduType;
    }

    /**
     * Accepts class 00 only and looks at no byte after P1, so any P2, Lc or AID passes.
     */
    private boolean isSelectApplication(byte[] data) {
        return data.length >= 3
                && data[0] == (byte) 0x00
                && data[1] == (byte)0xA4
                && data[2] == (byte)0x04;
    }
    /**
     * The length must be exactly 5 or 6, so 94 B2 01 04 1D matches. The same header with a seventh
     * byte matches no pattern and is answered 6D00.
     */
    private boolean isReadRecord(byte[] cmdApdu) {
        return (cmdApdu.length == 5 || cmdApdu.length == 6)
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94|| cmdApdu[0] == (byte) 0x80)
                && (cmdApdu[1] == (byte) 0xB2 || cmdApdu[1] == (byte) 0x01);
    }

    /**
     * Beyond the minimum length of 5, only the class and instruction bytes are checked.
     */
    private boolean isUpdateRecord(byte[] cmdApdu) {
        return cmdApdu.length >= 5
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94)/* 00 or 94 */
                && cmdApdu[1] == (byte) 0xDC;
    }

    private boolean isAppendRecord(byte[] cmdApdu) {
        return cmdApdu.length >= 5
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94)/* 00 or 94 */
                && cmdApdu[1] == (byte) 0xE2;
    }

    /**
     * Needs at least 9 bytes. A shorter 3A command matches no pattern and gets 6D00 rather than
     * 6986.
     */
    private boolean isIncreaseCounters(byte[] cmdApdu) {
        return cmdApdu.length >= 9
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94)/* 00 or 94 */
                && cmdApdu[1] == (byte) 0x3A;
    }

    private boolean isDecreaseCounters(byte[] cmdApdu) {
        return cmdApdu.length >= 9
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94)/* 00 or 94 */
                && cmdApdu[1] == (byte) 0x38;
    }

    /**
     * Only P1 of 09 or 02 counts here, which keeps it apart from select application (P1 04). Other
     * A4 commands get 6D00.
     */
    private boolean isSelectFile(byte[] cmdApdu) {
        return cmdApdu.length >= 3
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94)
                && cmdApdu[1] == (byte) 0xA4
                && (cmdApdu[2] == (byte)0x09 || cmdApdu[2] == (byte) 0x02) ;
    }

    /*
     * Ignores the conditional Lc field.
     */
    private boolean isOpenSecureSession(byte[] cmdApdu) {
        // Two bytes are enough, so a bare 00 8A or 94 8A is classified as an open.
        return cmdApdu.length >= 2
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94) /* 00 or 94 */
                && cmdApdu[1] == (byte) 0x8A;
    }

    /*
     * Ignores the conditional Lc field.
     */
    private boolean isCloseSecureSession(byte[] cmdApdu) {
        // Same two-byte minimum as the open check, with instruction 8E.
        return cmdApdu.length >= 2
                && (cmdApdu[0] == (byte) 0x00 || cmdApdu[0] == (byte) 0x94) /* 00 or 94 */
                && cmdApdu[1] == (byte) 0x8E;
    }
}
