/*
 * A lazily created singleton for splash-schedule date arithmetic. Every method builds its own
 * SimpleDateFormat, so no formatter is shared between threads. Day counts are whole-day divisions
 * of the gap between two UTC midnights.
 */
package com.ixdetro.pictalk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * splash日期计算, dates as yyyy-MM-dd. A splash named with start date and day count runs from the
 * start day through start + days (the count does not include the start day), so its end date is
 * start + days.
 */
public class SplashUtil {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static SplashUtil instance = null;

	public static SplashUtil getInstance() {
		if (instance == null) {
			synchronized (SplashUtil.class) {
				if (instance == null) {
					instance = new SplashUtil();
				}
			}
		}
		return instance;
	}

	private SplashUtil() {
	}

	/**
	 * 今天是否在 [start, start+days] 之内, today taken in the device's time zone.
	 */
	public boolean dateIsBetweenDates(String startYMD, int days) {
		// Today is formatted in local time, then both dates are parsed as UTC midnights. For
		// example, with days 3 the splash shows on the start day and the three days after it
		// (passed 0 to 3). Before the start, passed is negative; an unparseable start gives -1.
		// Both cases return false.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int passed = getBetweenDays(startYMD, today);
		return passed >= 0 && passed <= days;
	}

	/**
	 * 两个日期相差的天数 (end - start), -1 when a date cannot be parsed.
	 */
	public int getBetweenDays(String start, String end) {
		try {
			SimpleDateFormat sdf = utcFormat();
			// Both dates parse to UTC midnight, so the gap divides exactly by DAY. An end before
			// the start gives a negative count.
			return (int) ((sdf.parse(end).getTime() - sdf.parse(start).getTime()) / DAY);
		} catch (ParseException e) {
			LOG.e(e);
			return -1;
		}
	}

	/**
	 * 结束日期 start + days, null when start cannot be parsed.
	 */
	public String dateBetweenDates(String start, int days) {
		try {
			SimpleDateFormat sdf = utcFormat();
			// DAY is a long, so days * DAY is computed in long arithmetic and large day counts do
			// not overflow an int.
			return sdf.format(new Date(sdf.parse(start).getTime() + days * DAY));
		} catch (ParseException e) {
			LOG.e(e);
			return null;
		}
	}

	/**
	 * Dates are counted in UTC so that daylight saving never makes a day shorter or longer.
	 */
	private SimpleDateFormat utcFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}
}
