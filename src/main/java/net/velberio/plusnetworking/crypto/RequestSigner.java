/*
 * Builds a keyed signature for request messages. The static block first fills the character table
 * and then rebuilds the charset name through decode; every other algorithm, separator and
 * transformation name is also rebuilt through decode just before use. sign decrypts the stored
 * cipherText with the caller's secret to obtain a token, then computes a MAC over the message
 * keyed by that token. decrypt derives its AES-style key through createKey. Each step returns null
 * instead of throwing when anything fails.
 */
package net.velberio.plusnetworking.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.DecoderState;

public final class RequestSigner {
    public String initial;
    /**
     * Payload that sign hands to decrypt; it must hold two Base64 parts joined by the separator
     * that decrypt rebuilds.
     */
    private String cipherText;

    static {
        sequence = 1;
        // initTable must run before the first decode, because decode reads table, useBytes and
        // offset; reversing the two calls would index a null table.
        initTable();
        byte key[] = {};
        Object content[] = new Object[1];

        // The shifted system value is added to 127 to form k, which decode adds to each byte
        // before indexing the table.
        int budget = 127 + (ViewConfiguration.getScrollDefaultDelay() >> 16);
        decode(key, null, budget, null, content);

        // charset is final, so this block is its only assignment; createKey depends on it to turn
        // secrets into bytes.
        charset = Charset.forName(((String) content[0]).intern());

        // Opaque counter update
        int next = RequestSigner.counter + 77;
        // Reducing modulo 128 keeps sequence in 0..127 while the sum is non-negative.
        sequence = next % 128;
        if (next % 2 == 0) {
            int trap = 64 / 0;
        }
    }

    /**
     * Stores both arguments as given; sign later decrypts cipher, and epoch ends up in the public
     * initial field.
     */
    public RequestSigner(String epoch, String cipher) {
        this.initial = epoch;
        this.cipherText = cipher;
    }

    /**
     * Turns a secret string into key material by hashing its bytes and fitting the digest to
     * exactly 32 bytes. It returns null on any failure, including a null secret.
     */
    private static SecretKeySpec createKey(String secret) {
        SecretKeySpec result = null;

        try {
            byte keyBytes[] = secret.getBytes(charset);

            byte key[] = {};
            Object content[] = new Object[1];

            int budget = 127 + TextUtils.getOffsetBefore("", 0);
            decode(key, null, budget, null, content);
            MessageDigest digest = MessageDigest.getInstance(((String) content[0]).intern());
            // copyOf truncates or zero-pads to 32 bytes; a 20-byte digest gains 12 zero bytes, and
            // a 64-byte digest keeps only its first 32.
            keyBytes = Arrays.copyOf(digest.digest(keyBytes), 32);

            byte key2[] = {};
            Object content2[] = new Object[1];

            int budget2 = 128 + TextUtils.indexOf("", '0', 0);
            decode(key2, null, budget2, null, content2);

            result = new SecretKeySpec(keyBytes, ((String) content2[0]).intern());
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm and any other exception both end with null; callers see
            // no difference between them.
            return null;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

        // Opaque counter update
        int next = sequence + 49;
        counter = next % 128;
        if (next % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Recovers the plain token from a two-part payload using a key derived from secret. Any
     * failure, from a bad split to a padding error, leaves result null.
     */
    private static String decrypt(String cipherText, String secret) {
        String result = null;

        try {
            SecretKeySpec key = createKey(secret);

            byte key2[] = {-124};
            Object content2[] = new Object[1];

            int budget2 = 127 + (ViewConfiguration.getPressedStateDuration() >> 16);
            decode(key2, null, budget2, null, content2);
            // String.split treats the rebuilt separator as a regular expression.
            String[] parts = cipherText.split(((String) content2[0]).intern());

            // parts[1] carries the IV and parts[0] the ciphertext; a payload with no separator
            // throws on parts[1] and yields null.
            byte[] iv = Base64.decode(parts[1], Base64.NO_WRAP);
            byte[] cure = Base64.decode(parts[0], Base64.NO_WRAP);

            byte key4[] = {};
            Object content4[] = new Object[1];

            int budget4 = 128 + TextUtils.lastIndexOf("", '0', 0);
            decode(key4, null, budget4, null, content4);
            Cipher cipher = Cipher.getInstance(((String) content4[0]).intern());
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // The decrypted bytes are decoded with the platform default charset, not the static
            // charset.
            result = new String(cipher.doFinal(cure));
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (BadPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (Exception e) {
            // Every listed exception type is swallowed, so a null key from createKey or a wrong
            // secret returns null.
            e.getMessage();
        } finally {
            // Opaque counter update
            int next = counter + 65;
            // Because this runs in finally, sequence is updated whether or not decryption
            // succeeded.
            sequence = next % 128;
            next = counter + 69;
            sequence = next % 128;
        }
        return result;
    }

    /**
     * Returns the Base64 MAC of message, keyed by the token recovered from cipherText with guest
     * as the secret, or null on any failure.
     */
    public final String sign(String message, String guest) {
        String result = null;

        try {
            // If decrypt returns null, token.getBytes throws, and the catch below turns that into
            // a null result.
            String token = decrypt(cipherText, guest);
            byte key[] = {};
            Object content[] = new Object[1];

            int budget = 127 - Color.blue(0);
            decode(key, null, budget, null, content);
            // The key bytes are the token's default-charset bytes, so the same token gives the
            // same key only when platforms share a default charset.
            SecretKeySpec key2 = new SecretKeySpec(token.getBytes(), ((String) content[0]).intern());


            byte key3[] = {};
            Object content3[] = new Object[1];

            int budget3 = 127 - (ViewConfiguration.getEdgeSlop() >> 16);
            decode(key3, null, budget3, null, content3);
            Mac mac = Mac.getInstance(((String) content3[0]).intern());
            mac.init(key2);
            // NO_WRAP produces a single-line result with no trailing newline.
            result = Base64.encodeToString(mac.doFinal(message.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

        // Opaque counter update
        int next = counter + 57;
        sequence = next % 128;
        if (next % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Lookup table that decode indexes; initTable sets it, so it is only valid after the static
     * block has run.
     */
    public static char table[];

    /**
     * Selects the byte-array branch in decode; it takes precedence over useChars.
     */
    public static boolean useBytes;

    /**
     * Consulted only when useBytes is false; it selects the chars2 branch.
     */
    public static boolean useChars;

    /**
     * Subtracted from every table entry that decode reads.
     */
    public static int offset;

    static void initTable() {
        table = new char[]{};

        useBytes = true;

        useChars = true;

        offset = 78;
    }

    private static int sequence;

    private static int counter;

    private static final Charset charset;

    // Rebuilds a string constant from the character table, reading the input backwards
    private static void decode(byte[] bytes, int chars[], int k, char chars2[], Object[] result) {
        char[] chars3 = null;

        // DecoderState.index and length are shared static fields, so concurrent decode calls would
        // interleave their loops without this lock.
        Object lockObject = DecoderState.lock;
        synchronized (lockObject) {
            char[] keys = table;
            int counter = offset;

            // Only one input array is read per call; with useBytes set, chars and chars2 may be
            // null.
            if (useBytes) {
                chars3 = new char[DecoderState.length = bytes.length];
                DecoderState.index = 0;
                while (DecoderState.index < DecoderState.length) {
                    // Output position i reads input from the end. With bytes {3, 5}, k 2 and
                    // offset 78, chars3[0] is table[7] - 78 and chars3[1] is table[5] - 78.
                    chars3[DecoderState.index] = (char) (keys[bytes[(DecoderState.length - 1) - DecoderState.index] + k] - counter);

                    ++DecoderState.index;
                }

                result[0] = (Object) (new String(chars3));
                return;
            } else if (useChars) {
                chars3 = new char[DecoderState.length = chars2.length];
                DecoderState.index = 0;
                while (DecoderState.index < DecoderState.length) {
                    // In the char branches k is subtracted from the input value, whereas the byte
                    // branch adds it.
                    chars3[DecoderState.index] = (char) (keys[chars2[(DecoderState.length - 1) - DecoderState.index] - k] - counter);

                    ++DecoderState.index;
                }

                result[0] = (Object) (new String(chars3));
                return;
            } else {
                chars3 = new char[DecoderState.length = chars.length];
                DecoderState.index = 0;
                while (DecoderState.index < DecoderState.length) {
                    chars3[DecoderState.index] = (char) (keys[chars[(DecoderState.length - 1) - DecoderState.index] - k] - counter);

                    ++DecoderState.index;
                }

                result[0] = (Object) (new String(chars3));
                return;
            }
        }
    }
}
