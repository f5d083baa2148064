/*
 * Hashes text as UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters, two per byte.
 */
package net.velberio.plugins.DeviceInformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1
{
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		StringBuilder hex = new StringBuilder();
		for (byte b : md.digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
