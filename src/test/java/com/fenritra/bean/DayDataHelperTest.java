/*
 * Pure unit tests of DayDataHelper: decoding device half-day frames, JSON round trips, and the
 * sums behind the day, week, four-week and twelve-month charts. Records are built with day(), and
 * fields left unset read back as -1.
 */
package com.fenritra.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class DayDataHelperTest {

	private static DayData day(int date, int plan, int actual) {
		DayData day = new DayData();
		day.setDate(date);
		day.setNum_plan(plan);
		day.setNum_actual(actual);
		return day;
	}

	@Test
	public void halfDayFramesFillTheirTwelveHours() {
		byte[] frame = { (byte) 0x85, 5, 3, 14, 1, 2, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7 };
		// From an afternoon frame only hours 12 to 23 are filled, and hour 11 stays -1.
		DayData afternoon = DayDataHelper.byteOx85ToObject(frame);
		assertEquals(20140305, afternoon.getDate());
		assertEquals(1, afternoon.getHalf_date());
		assertEquals(2, afternoon.getNum_12());
		assertEquals(-1, afternoon.getNum_13());
		assertEquals(7, afternoon.getNum_23());
		assertEquals(-1, afternoon.getNum_11());
		// The same bytes, read as a 0x88 frame with one byte changed, fill hours 00 to 11 instead
		// and leave hour 12 at -1.
		frame[0] = (byte) 0x88;
		frame[4] = 0;
		DayData morning = DayDataHelper.byteOx88ToObject(frame);
		assertEquals(2, morning.getNum_00());
		assertEquals(7, morning.getNum_11());
		assertEquals(-1, morning.getNum_12());
	}

	@Test
	public void jsonRoundTripKeepsTheRecord() throws Exception {
		DayData day = day(20140305, 20, 11);
		day.setNum_09(11);
		JSONArray json = DayDataHelper.fomateListToJsonArray(Arrays.asList(day));
		DayData back = DayDataHelper.fomateJsonToObject(json.getJSONObject(0));
		assertEquals(20140305, back.getDate());
		assertEquals(20, back.getNum_plan());
		assertEquals(11, back.getNum_09());
		// An hour that was never set survives the round trip as -1.
		assertEquals(-1, back.getNum_10());
	}

	@Test
	public void chartSumsCountMissingRecordsAsZero() {
		DayData hours = day(20140305, -1, 3);
		hours.setNum_02(3);
		double[] day = DayDataHelper.getDayDataDoubleArray(hours);
		assertEquals(24, day.length);
		// A -1 hour adds nothing: hour 2 holds 3, and hour 3, never set, reads 0.
		assertEquals(3, day[2], 0);
		assertEquals(0, day[3], 0);

		Map<String, double[]> week = DayDataHelper.getWeekDataDoubleArray(
				Arrays.asList(day(20141229, 10, 8), day(20150104, 10, -1), day(20150105, 10, 9)), "20141229");
		// The week starting 20141229 runs to 20150104, which fills the last slot, and 20150105
		// falls outside it; the -1 actual counts as 0.
		assertArrayEquals(new double[] { 10, 0, 0, 0, 0, 0, 10 }, week.get("planDouble"), 0);
		assertArrayEquals(new double[] { 8, 0, 0, 0, 0, 0, 0 }, week.get("actualDouble"), 0);
		assertEquals(8, week.get("actualTotalNumArray")[0], 0);

		Map<String, double[]> month = DayDataHelper.get4WeekActualDataDoubleArray(
				Arrays.asList(day(20150101, 5, 4), day(20150108, 5, 6), day(20150131, 5, 7), day(20150201, 5, 100)), "201501");
		// 1 and 8 January land in the first two buckets, 31 January lands in the fourth, and the
		// February record is dropped, so the total is 4 + 6 + 7 = 17.
		assertArrayEquals(new double[] { 4, 6, 0, 7 }, month.get("actualDouble"), 0);
		assertEquals(17, month.get("actualTotalNumArray")[0], 0);

		Map<String, double[]> year = DayDataHelper.get12MonthActualDataDoubleArray(
				Arrays.asList(day(20150101, 5, 4), day(20150131, 5, 7), day(20151231, 2, 1), day(20140101, 5, 100)), "2015");
		// January sums to 4 + 7 = 11, December holds 1, and the 2014 record is left out, so the
		// total is 12.
		assertEquals(11, year.get("actualDouble")[0], 0);
		assertEquals(1, year.get("actualDouble")[11], 0);
		assertEquals(12, year.get("actualTotalNumArray")[0], 0);

		assertArrayEquals(new double[] { 1, 2, 3, 4 }, DayDataHelper.getXAxisNums(1, 5, 4), 0);
	}
}
