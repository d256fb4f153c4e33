/*
 * Converts between date strings and Date values using SimpleDateFormat patterns, with a few shared
 * pattern constants. Each method builds its own formatter, so no formatter instance is shared
 * between calls or threads.
 */
package com.alrodex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public static String FORMAT_CHINESE_MM_DD = "MM月dd日";
	public static String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy/MM/dd HH:mm:ss";
	public static String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	
	

	public static  Date  convertToDate(String sourceDate, String format) {

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date targetDate;
		try {
			targetDate = formatter.parse(sourceDate);
		} catch (ParseException e) {
			// Unparseable input falls back to the current time
			targetDate = new Date();
		}
		

		return targetDate;
	}
	
	public static String  toString(Date sourceDate, String format) {

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(sourceDate);
		
	}

	/**
	 * Because convertToDate falls back to the current time, unparseable input yields the current
	 * time in the target format rather than an error. For example, from FORMAT_YYYY_MM_DD to
	 * FORMAT_CHINESE_MM_DD, the month and day carry over and the year is dropped.
	 */
	public static String toString(String sourceDate, String sourceFormat,
			String format) {

		Date tempDate = convertToDate(sourceDate, sourceFormat);

		SimpleDateFormat formatter = new SimpleDateFormat(format);

		return formatter.format(tempDate);
	}

	public static String getCurrentTime(String format) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}
	
	/**
	 * Defaults to "yyyy/MM/dd HH:mm:ss", which uses slashes, unlike the dash-separated patterns.
	 */
	public static String getCurrentTime(){
		return getCurrentTime(FORMAT_YYYY_MM_DD_HH_MM_SS);
	}
	
}
