package modules.security;

import core.SdkPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class HashUtils {

    /**
     * SHA-256 of the UTF-8 text, as lowercase hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The name under which a value is stored in the preferences.
     */
    public static String resolve(String name) {
        return hash(name);
    }

    /**
     * The signature of a request or response: the hash of the request secret followed by the body.
     */
    public static String computeHash(String text) {
        return hash(text);
    }

    /**
     * The key of the encrypted database: made at random on first use and kept in the preferences.
     */
    public static String getDatabaseKey(SdkPreferences preferences) {
        String name = resolve("database_key");
        String key = preferences.getString(name);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = toHex(bytes);
            preferences.putString(name, key);
        }
        return key;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
