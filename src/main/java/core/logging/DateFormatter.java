package core.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	public static String format2(Date date, String template) {
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		String dateFormatado = sdf.format(date);
		return dateFormatado; 
	}
	 
		
}
