package com.quanora.povertyalleviation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//时间格式转换
public class TimeDateUtils {

	/**
	 * Turns a server time such as "2016-09-12T10:20:00" (fractional seconds allowed) or
	 * "2016-09-12 10:20:00" into "2016-09-12". Anything else comes back unchanged.
	 */
	public static String formatDateFromDatabaseTime(String time) {
		if (time == null) {
			return "";
		}
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" };
		for (String pattern : patterns) {
			SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.CHINA);
			in.setLenient(false);
			try {
				Date date = in.parse(time.trim());
				return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return time;
	}
}
