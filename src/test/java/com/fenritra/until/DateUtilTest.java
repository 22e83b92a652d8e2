/*
 * Checks DateUtil and Util date strings in yyyyMMdd and yyyyMM form across month, year and
 * leap-day edges, plus this week's Monday and day ranges up to today.
 */
package com.fenritra.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class DateUtilTest {

	@Test
	public void daysStepAcrossMonthAndYearEnds() {
		assertEquals("20140201", DateUtil.getDifferDate("20140131", 1));
		assertEquals("20150101", DateUtil.getDifferDate("20141231", 1));
		assertEquals("20141231", DateUtil.getDifferDate("20150101", -1));
		assertEquals("20160229", DateUtil.getDifferDate("20160228", 1));
		assertEquals("20150107", Util.getDifferDate("20141231", 7));
		// An input of "0" counts from today, so one day back equals getSpecifyDay(-1).
		assertEquals("no local data counts from today", DateUtil.getSpecifyDay(-1), DateUtil.getDifferDate("0", -1));
	}

	@Test
	public void monthsStepAcrossYearEnds() {
		assertEquals("201501", DateUtil.getDifferMonth("201412", 1));
		assertEquals("201412", DateUtil.getDifferMonth("201501", -1));
		assertEquals("Mar", DateUtil.getMonthAbbr("03"));
		assertEquals("Dec", DateUtil.getMonthAbbr("12"));
	}

	@Test
	public void todayWeekAndRanges() {
		String today = DateUtil.getToday();
		String monday = DateUtil.getThisMondayStr();
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence the - 1.
		calendar.set(Integer.valueOf(monday.substring(0, 4)), Integer.valueOf(monday.substring(4, 6)) - 1, Integer.valueOf(monday.substring(6)));
		assertEquals(Calendar.MONDAY, calendar.get(Calendar.DAY_OF_WEEK));
		// Fixed-width yyyyMMdd strings compare as dates, so this asserts Monday ≤ today < Monday +
		// 7.
		assertTrue(monday.compareTo(today) <= 0 && DateUtil.getDifferDate(monday, 7).compareTo(today) > 0);
		assertEquals(Arrays.asList(DateUtil.getSpecifyDay(-2), DateUtil.getSpecifyDay(-1), today), Util.getMaxDateToToday(DateUtil.getSpecifyDay(-2)));
		// The pattern letters are lowercase mm, and the result drops leading zeros.
		assertEquals("2014.3.5", Util.formatDateTo("20140305", "yyyymmdd", "yyyy.m.d"));
	}
}
