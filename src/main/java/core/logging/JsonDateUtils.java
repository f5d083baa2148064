/*
 * Converts between /Date(...)/ strings and millisecond values; null or NULL parses to null.
 */
package core.logging;

public class JsonDateUtils {
	
	public static Long parseJsonDate(String jsonDataPor) {
		if (jsonDataPor==null || jsonDataPor.equalsIgnoreCase("NULL"))
			return null;
		String identificadorDeUTC = "+";
		// The digits end at the offset sign, or at the closing parenthesis: /Date(1234+0100)/ and
		// /Date(1234)/ give 1234, and /Date(-5)/ gives -5, because that minus sign directly
		// follows the parenthesis.
		if (!jsonDataPor.contains(identificadorDeUTC))
			identificadorDeUTC = jsonDataPor.lastIndexOf("-") > jsonDataPor.indexOf("(") + 1 ? "-" : ")";
		int localUTC = jsonDataPor.lastIndexOf(identificadorDeUTC);
		String jsonDataString = jsonDataPor.substring(0,localUTC);
					jsonDataString = jsonDataString.replace("/Date(","");
		Long jsonDataLong = Long.valueOf(jsonDataString);	
		return jsonDataLong;
	}
	
	public static String toJsonDate(String milliseconds){
		return "/Date(" + milliseconds +")/";
	}
	
}
