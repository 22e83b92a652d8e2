/*
 * Date helpers that work on text: days as yyyyMMdd, months as yyyyMM, and a timestamp string. Each
 * parse and format builds a new US-locale SimpleDateFormat. Arithmetic goes through Calendar.add,
 * so month and year boundaries roll over.
 */
package com.fenritra.until;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：天为yyyyMMdd格式文本，月为yyyyMM格式文本
 */
public class DateUtil {
	private static final String DAY_FORMAT = "yyyyMMdd";
	private static final String MONTH_FORMAT = "yyyyMM";
	private static final String[] MONTH_ABBR = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	public static String getToday() {
		return format(Calendar.getInstance(), DAY_FORMAT);
	}

	/**
	 * 与date相差days天的日期；date不是日期时（如没有本地数据时的"0"）从今天算起
	 */
	public static String getDifferDate(String date, int days) {
		Calendar calendar = parse(date, DAY_FORMAT);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format(calendar, DAY_FORMAT);
	}

	/**
	 * 与month(yyyyMM)相差months个月的月份，跨年时年份随之变化
	 */
	public static String getDifferMonth(String month, int months) {
		Calendar calendar = parse(month, MONTH_FORMAT);
		calendar.add(Calendar.MONTH, months);
		return format(calendar, MONTH_FORMAT);
	}

	/**
	 * 与今天相差days天的日期
	 */
	public static String getSpecifyDay(int days) {
		return getDifferDate(getToday(), days);
	}

	/**
	 * 本周星期一的日期（一周从星期一开始，星期天属于前一个星期一的那周）
	 */
	public static String getThisMondayStr() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. (d+5)%7 gives Monday 0 and Sunday
		// 6, so Wednesday, 4, steps back 2 days.
		int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
		return format(calendar, DAY_FORMAT);
	}

	/**
	 * 月份"01"-"12"的英文缩写，如"03"为"Mar"
	 */
	public static String getMonthAbbr(CharSequence month) {
		// Throws on text that is not a number or lies outside 1 to 12.
		return MONTH_ABBR[Integer.valueOf(month.toString()) - 1];
	}

	public static String getNowTime() {
		return format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
	}

	private static Calendar parse(String text, String pattern) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Strict parsing rejects out-of-range parts such as month 13 instead of rolling them over.
		format.setLenient(false);
		try {
			Date date = format.parse(text);
			calendar.setTime(date);
		} catch (ParseException e) {
			// On failure the calendar keeps the current time, which getDifferDate and
			// getDifferMonth then shift.
			e.printStackTrace();
		}
		return calendar;
	}

	private static String format(Calendar calendar, String pattern) {
		// Fields missing from the pattern are dropped, so the time of day never appears in day
		// strings.
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}
}
