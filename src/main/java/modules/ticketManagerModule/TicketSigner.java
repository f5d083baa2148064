/*
 * Signs messages with an RSA private key read from the SDK database as Base64-encoded PKCS#8 text.
 * The constructor stores the context in a static field and loads the key; loadPrivateKey reads
 * that static context, so a TicketSigner must be constructed before loadPrivateKey is called
 * directly. sign produces a Base64 SHA1withRSA signature.
 */
package modules.ticketManagerModule;

import android.content.Context;
import android.util.Base64;

import core.SdkDatabase;

import exceptions.NoPrivateKeyException;
import exceptions.SDKNotInitializedException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class TicketSigner {
    private static Context appContext;
    private PrivateKey privateKey;

    public TicketSigner(Context context) {
        appContext = context;
        try {
            // A failed load is printed and leaves privateKey null; sign then fails and reports the
            // failure as a SignatureException.
            privateKey = loadPrivateKey("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static PrivateKey loadPrivateKey(String pass) throws NoPrivateKeyException, SDKNotInitializedException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The stored key text is decoded without line wrapping and parsed as a PKCS#8 RSA private
        // key.
        String key = PrivateKeyStore.readEncodedKey(SdkDatabase.getInstance(appContext));
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePrivate(spec);
    }

    /**
     * Returns the SHA1withRSA signature of message as Base64 without line breaks. Any failure,
     * including a missing key, is rethrown as SignatureException with the original cause.
     */
    public String sign(byte[] message) throws SignatureException {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(privateKey);
            s.update(message);
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SignatureException(e);
        }

    }
}
