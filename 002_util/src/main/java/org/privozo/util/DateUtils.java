/*
 * Static helpers built on the default calendar and time zone. Most of them start from
 * getTodayAtMidnight, a new calendar for today with its time fields zeroed. They then read a field
 * to test the day, or move fields to reach the start of a week, month or year. Year ends come from
 * the year start: they add one year and step back one second. getDateTimeString turns any Date
 * into a digits-only stamp, using getTwoDigitNumber for padding.
 */
package org.privozo.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *  Class containing util methods for date handling.<br><br>
*/
public final class DateUtils {

// Methods

	public static boolean isMonday() {
		Calendar cal = getTodayAtMidnight();
		
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			return true;
		}
		return false;
	}

  public static boolean isFirstDayOfMonth() {
		Calendar cal = getTodayAtMidnight();
		
		if(cal.get(Calendar.DAY_OF_MONTH) == 1) {
			return true;
		}
		return false;
	}

  public static boolean isFirstDayOfYear() {
		Calendar cal = getTodayAtMidnight();
		
		if(cal.get(Calendar.DAY_OF_YEAR) == 1) {
			return true;
		}
		return false;
	}

	/**
	 *  Get the beginning of a week for the current date on
	 *
	 *  @param  iDayOfWeek One of the days of week
	 *
	 *  @return Date
	 *
	 *  @see java.util.Calendar
	*/
	public static Date getBeginningOfWeek(int iDayOfWeek) {
		Calendar cal = getTodayAtMidnight();
		// An out-of-range day falls back to Monday, so the loop below always finds a match.
		iDayOfWeek = getVerifiedWeekday(iDayOfWeek);
		
		// Steps back one day at a time, at most six steps. On a Wednesday, with Calendar.MONDAY
		// given, it goes back two days. If today already matches, today at midnight is returned.
		while(cal.get(Calendar.DAY_OF_WEEK) != iDayOfWeek) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		return cal.getTime();
	}

	public static Date getBeginningOfMonth() {
		Calendar cal = getTodayAtMidnight();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	public static Date getBeginningOfYear() {
		Calendar cal = getTodayAtMidnight();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		return cal.getTime();
	}

  /**
   * January 1, 00:00:00.000 of the next year, minus one second, is December 31, 23:59:59 with zero
   * milliseconds.
   */
  public static Date getEndOfYear() {
		Calendar cal = new GregorianCalendar();
		// Go to the beginning of the year
		cal.setTime(getBeginningOfYear());
		// Next year
		cal.add(Calendar.YEAR, 1);
		// One second backwards
		cal.add(Calendar.SECOND, -1);
		return cal.getTime();
  }
  
	/**
	 * Starts from January 1 of the current year at midnight and replaces only the year field.
	 */
	public static Date getBeginningOfYear(final int iYear) {

		Calendar cal = new GregorianCalendar();
		// Go to the beginning of the current year
		cal.setTime(getBeginningOfYear());
		// Change the year
		cal.set(Calendar.YEAR, iYear);
		return cal.getTime();
	}

  public static Date getEndOfYear(final int iYear) {

  	Calendar cal = new GregorianCalendar();
  	// Go to the beginning of the year
  	cal.setTime(DateUtils.getBeginningOfYear(iYear));
  	// Next year
  	cal.add(Calendar.YEAR, 1);
  	// One second backwards
  	cal.add(Calendar.SECOND, -1);
  	return cal.getTime();
  }
  
  /**
   * A new instance is built on each call, so callers may move its fields freely.
   */
  public static Calendar getTodayAtMidnight() {
		Calendar cal = new GregorianCalendar();
		
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal;
	}
    
	public static String getDateTimeString(final java.util.Date date) {

		Calendar cal = new GregorianCalendar();
		cal.setTime(date);

		// Gives the year, then two-digit month, day, hour, minute and second, with no separators.
		// One is added to the month because Calendar months count from zero.
		return new StringBuffer().append(cal.get(Calendar.YEAR))
															.append(getTwoDigitNumber(cal.get(Calendar.MONTH)+1))
															.append(getTwoDigitNumber(cal.get(Calendar.DAY_OF_MONTH)))
															.append(getTwoDigitNumber(cal.get(Calendar.HOUR_OF_DAY)))
															.append(getTwoDigitNumber(cal.get(Calendar.MINUTE)))
															.append(getTwoDigitNumber(cal.get(Calendar.SECOND)))
															.toString();
	}

	private DateUtils() {
	}

	private static int getVerifiedWeekday(int iDayOfWeek) {
		
		// Calendar's day constants run from SUNDAY (1) to SATURDAY (7). Any other value becomes
		// MONDAY.
		if(iDayOfWeek != Calendar.MONDAY && 
			 iDayOfWeek != Calendar.TUESDAY && 
			 iDayOfWeek != Calendar.WEDNESDAY && 
			 iDayOfWeek != Calendar.THURSDAY && 
			 iDayOfWeek != Calendar.FRIDAY &&
			 iDayOfWeek != Calendar.SATURDAY &&
			 iDayOfWeek != Calendar.SUNDAY) {
			 iDayOfWeek = Calendar.MONDAY;
		}
		
		return iDayOfWeek;
	}

	private static String getTwoDigitNumber(final int iValue) {
		// Pads single digits, for example 7 becomes "07", while 12 stays "12".
		if(iValue < 10) {
			return new StringBuffer("0").append(iValue).toString();
		} else {
			return String.valueOf(iValue);
		}
	}

}
