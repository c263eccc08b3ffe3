package org.privozo.util;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Dates are rendered in the JVM's default time zone.
 */
public final class MySQLUtils {

	/**
	 *  Format <CODE>'2007-01-23 00:15:00'</CODE>
	 *
	 *  @param  ts  <CODE>java.sql.Timestamp</CODE> containing date and time
	 *
	 *  @return <CODE>String</CODE> containing date and time in MySQL format
	*/
	public static String getMySQLFormattedDate(final Timestamp ts) {
		
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		
		// Fractions of a second are dropped. Months start at 0 in Calendar, hence the +1 below.
		cal.setTime(ts);
		
		// '2006-01-23 00:15:00'
		sb.append(cal.get(Calendar.YEAR)).append("-").append(StringUtils.getTwoDigitInt(cal.get(Calendar.MONTH)+1)).append("-");
		sb.append(StringUtils.getTwoDigitInt(cal.get(Calendar.DAY_OF_MONTH))).append(" ").append(StringUtils.getTwoDigitInt(cal.get(Calendar.HOUR_OF_DAY)));
		sb.append(":").append(StringUtils.getTwoDigitInt(cal.get(Calendar.MINUTE))).append(":").append(StringUtils.getTwoDigitInt(cal.get(Calendar.SECOND)));

		return sb.toString();
	}
}
