/*
 * Formats a date with a new SimpleDateFormat built from the given pattern on each call.
 */
package core.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	public static String format(Date date, String template) {
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		return sdf.format(date);
	}
	 
		
}
