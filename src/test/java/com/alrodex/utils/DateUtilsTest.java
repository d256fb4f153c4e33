/*
 * Checks that DateUtils.toString turns 1990-03-07 into 03月07日, and that text that cannot be parsed
 * yields today's date in that same form.
 */
package com.alrodex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void birthdayIsShownAsMonthAndDay() {
		assertEquals("03月07日", DateUtils.toString("1990-03-07", DateUtils.FORMAT_YYYY_MM_DD, DateUtils.FORMAT_CHINESE_MM_DD));
	}

	@Test
	public void unreadableDateFallsBackToToday() {
		String today = DateUtils.getCurrentTime(DateUtils.FORMAT_CHINESE_MM_DD);
		assertEquals(today, DateUtils.toString("not a date", DateUtils.FORMAT_YYYY_MM_DD, DateUtils.FORMAT_CHINESE_MM_DD));
	}
}
