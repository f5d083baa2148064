/*
 * Writes info and error messages to the Android log in chunks when enabled; logging is off until
 * setEnabled(true).
 */
package core.logging;

import android.util.Log;

public class VmtLog {
	private static int chunkSize = 4055; 
	private static boolean enabled = false;
	
	public static void info(String message){
		infoChunked("VMTLibrary",message);
	}
	
	/**
	 * Splits the message into pieces of at most chunkSize characters; 9000 characters log as 4055,
	 * 4055 and 890. An empty message still logs one empty line because of the do-while.
	 */
	public static void infoChunked(String tag, String longMsg) {
		if (enabled)
			do {
				Log.i(tag,
						longMsg.substring(0,
								longMsg.length() <= chunkSize ? longMsg.length()
										: chunkSize));
				longMsg = longMsg.substring(
						longMsg.length() <= chunkSize ? longMsg.length()
								: chunkSize, longMsg.length());
			} while (longMsg.length() > 0);
	}
	
	public static void setEnabled(boolean enabled){
		VmtLog.enabled = enabled;
	}
	
	public static void error(String message){
		errorChunked("VMTLibrary",message);
	}
	
	public static void errorChunked(String tag, String longMsg) {
		if (enabled)
			do {
				Log.e(tag,
						longMsg.substring(0,
								longMsg.length() <= chunkSize ? longMsg.length()
										: chunkSize));
				longMsg = longMsg.substring(
						longMsg.length() <= chunkSize ? longMsg.length()
								: chunkSize, longMsg.length());
			} while (longMsg.length() > 0);
	}

}
