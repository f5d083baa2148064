/*
 * Checks the KeyKeeper plugin through the Console: encrypt and decrypt round-trip, decrypt fails
 * with ERROR on text that encrypt did not produce, and decryptRecovery opens a ciphertext built by
 * the test. To build that ciphertext, the test stores a device id in the DeviceInformation
 * preferences. It then appends the SHA-1 of that id to the plugin's stored data security key and
 * takes an AES key from the digest of the result.
 */
package net.velberio.plugins.KeyKeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import net.velberio.myCicero.Console;
import net.velberio.plugins.DeviceInformation.AeSimpleSHA1;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class KeyKeeperTest
{
    /**
     * Asserts that the call gave exactly one result and returns it.
     */
    private static PluginResult only(List<PluginResult> results)
    {
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * Runs an action with a single string argument, requires OK status and returns the message
     * text.
     */
    private static String call(Console console, String action, String data) throws Exception
    {
        PluginResult r = only(console.exec("KeyKeeper", action, new JSONArray().put(data).toString()));
        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
        return r.getStrMessage();
    }

    @Test
    public void encryptDecryptAndRecovery() throws Exception
    {
        Console console = new Console();
        String secret = "{\"pin\":\"1234\"}";
        String encrypted = call(console, "encrypt", secret);
        assertNotEquals(secret, encrypted);
        assertEquals(secret, call(console, "decrypt", encrypted));
        // The argument is Base64 text that encrypt did not produce, so decrypt must end in ERROR
        // rather than OK.
        PluginResult bad = only(console.exec("KeyKeeper", "decrypt", "[\"bm90IGVuY3J5cHRlZA==\"]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
        // without the data protection key (the plugin not started) nothing is encrypted
        assertNull(new EncryptionProvider(console.activity.getApplicationContext(), null, null).encrypt(secret));

        // At SDK 35 recovery rebuilds the key from the device id kept in the preferences.
        Context context = console.activity.getApplicationContext();
        String deviceId = "00000000-1234-5678-0000-000000000000";
        context.getSharedPreferences("net.velberio.plugins.DeviceInformation", 0).edit()
                .putString("net.velberio.plugins.DeviceInformation.DeviceID", deviceId).commit();
        // Reads the data security key from KeyKeeper's preferences, where the started plugin keeps
        // it, and appends the device id's SHA-1 as text.
        String key = context.getSharedPreferences("net.velberio.plugins.KeyKeeper", 0)
                .getString("net.velberio.plugins.KeyKeeper.DataSecurityKey", null) + AeSimpleSHA1.SHA1(deviceId);
        // The AES key is the first 16 bytes of the SHA-1 digest of that joined text; SHA-1 gives
        // 20 bytes, and copyOf drops the last 4 to leave a 128-bit key.
        byte[] aes = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        // "AES" alone leaves mode and padding to the provider default, and decryptRecovery is
        // expected to open exactly this form.
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"));
        // Base64.DEFAULT wraps lines and ends with a newline; the recovery action is given the
        // text in that form.
        String old = Base64.encodeToString(c.doFinal(secret.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals(secret, call(console, "decryptRecovery", old));
    }
}
