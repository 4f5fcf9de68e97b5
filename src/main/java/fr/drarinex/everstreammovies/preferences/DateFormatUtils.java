/*
 * Converts dates to and from the compact yyyyMMddHHmmss text form in the default time zone. An
 * expiry string counts as expired when it can't be parsed or is already past.
 */
package fr.drarinex.everstreammovies.preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);		
	}
	public static Date parseDate(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date result = null;
		try {
			result = sdf.parse(s);
		} catch (ParseException e) {
			// unparsable input yields null
		}
		return result;
	}
	public static Boolean isExpired(String expirationDate) {
		Date now = new Date();
		Date expiryDate = DateFormatUtils.parseDate(expirationDate);
		if (expiryDate == null) {
			return true;
		} else {
			// Only a moment strictly after expiry counts as expired; equal times return false.
			if (now.compareTo(expiryDate) > 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
