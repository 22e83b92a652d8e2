/*
 * Converts smoking records between device frames covering half a day, JSON objects for the server,
 * and double arrays for charts. Frame and JSON parsing fill a fresh DayData through setNum, and
 * JSON output reads it back through getNum. Both find the DayData accessor by reflection from a
 * column name, so NUM_FIELDS and the accessor names must agree. The chart methods filter a list by
 * the digits of its dates, turn -1 into 0 with count, sum into fixed buckets and wrap the results
 * with toMap.
 */
package com.fenritra.bean;

import com.fenritra.until.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吸烟数据的转换：设备数据帧、服务器JSON和图表数组
 */
public class DayDataHelper {
	/** 除日期外，JSON中一天记录的各项，与数据库列名相同 */
	private static final String[] NUM_FIELDS = { "num_plan", "num_actual", "num_00", "num_01",
			"num_02", "num_03", "num_04", "num_05", "num_06", "num_07", "num_08", "num_09", "num_10",
			"num_11", "num_12", "num_13", "num_14", "num_15", "num_16", "num_17", "num_18", "num_19",
			"num_20", "num_21", "num_22", "num_23" };

	/**
	 * 0x85帧：0x85 日 月 年(两位) 半天(0上午,1下午)，后跟该半天12个小时的口数，FF为无记录
	 */
	public static DayData byteOx85ToObject(byte[] bytes) {
		return halfDayToObject(bytes);
	}

	/**
	 * 0x88帧：刚吸的一口所在半天的数据，格式与0x85相同
	 */
	public static DayData byteOx88ToObject(byte[] bytes) {
		return halfDayToObject(bytes);
	}

	/**
	 * Needs at least the five header bytes. Slots past the end of a short frame stay at -1, as do
	 * FF slots. The hour is half*12+i, so half 1, slot 3 goes to num_15.
	 */
	private static DayData halfDayToObject(byte[] bytes) {
		int day = bytes[1] & 0xFF;
		int month = bytes[2] & 0xFF;
		int year = 2000 + (bytes[3] & 0xFF);
		int half = bytes[4] & 0xFF;
		DayData dayData = new DayData();
		// Packed as yyyyMMdd so that String.valueOf(date) can be compared with the DateUtil day
		// strings in getWeekDataDoubleArray.
		dayData.setDate(year * 10000 + month * 100 + day);
		dayData.setHalf_date(half);
		for (int i = 0; i < 12 && 5 + i < bytes.length; i++) {
			int num = bytes[5 + i] & 0xFF;
			if (num != 0xFF) {
				setNum(dayData, "num_" + twoDigits(half * 12 + i), num);
			}
		}
		return dayData;
	}

	/**
	 * Writes one object per record with date and all twenty-six counts, unset ones as -1;
	 * half_date and userid are not written.
	 */
	public static JSONArray fomateListToJsonArray(List<DayData> list) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (DayData dayData : list) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("date", dayData.getDate());
			for (String field : NUM_FIELDS) {
				jsonObject.put(field, getNum(dayData, field));
			}
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**
	 * Throws JSONException when date is missing or not an int. A missing count falls back to -1,
	 * so partial objects still parse. half_date stays 0.
	 */
	public static DayData fomateJsonToObject(JSONObject jsonObject) throws JSONException {
		DayData dayData = new DayData();
		dayData.setDate(jsonObject.getInt("date"));
		for (String field : NUM_FIELDS) {
			setNum(dayData, field, jsonObject.optInt(field, -1));
		}
		return dayData;
	}

	/**
	 * 一天24小时的口数，无记录为0
	 */
	public static double[] getDayDataDoubleArray(DayData dayData) {
		// Reads all 24 hours whatever half_date says.
		double[] hours = new double[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = count(getNum(dayData, "num_" + twoDigits(i)));
		}
		return hours;
	}

	/**
	 * 从mondayStr起7天每天的计划值和实际值
	 */
	public static Map<String, double[]> getWeekDataDoubleArray(List<DayData> list, String mondayStr) {
		// Each of the seven days is checked against every record, so several records for the same
		// date are added together. Day strings advance through DateUtil.getDifferDate.
		double[] plan = new double[7];
		double[] actual = new double[7];
		String day = mondayStr;
		for (int i = 0; i < 7; i++) {
			for (DayData dayData : list) {
				if (String.valueOf(dayData.getDate()).equals(day)) {
					plan[i] += count(dayData.getNum_plan());
					actual[i] += count(dayData.getNum_actual());
				}
			}
			day = DateUtil.getDifferDate(day, 1);
		}
		return toMap(plan, actual);
	}

	/**
	 * monthStr(yyyyMM)的4周：1-7日、8-14日、15-21日、22日到月底
	 */
	public static Map<String, double[]> get4WeekActualDataDoubleArray(List<DayData> list, String monthStr) {
		double[] plan = new double[4];
		double[] actual = new double[4];
		for (DayData dayData : list) {
			if (String.valueOf(dayData.getDate() / 100).equals(monthStr)) {
				// Days 1 to 7 give (0..6)/7 = 0. Day 29 gives 28/7 = 4, which is capped to 3, so
				// days 22 to 31 share the last bucket.
				int week = Math.min((dayData.getDate() % 100 - 1) / 7, 3);
				plan[week] += count(dayData.getNum_plan());
				actual[week] += count(dayData.getNum_actual());
			}
		}
		return toMap(plan, actual);
	}

	/**
	 * yearStr(yyyy)的12个月
	 */
	public static Map<String, double[]> get12MonthActualDataDoubleArray(List<DayData> list, String yearStr) {
		double[] plan = new double[12];
		double[] actual = new double[12];
		for (DayData dayData : list) {
			if (String.valueOf(dayData.getDate() / 10000).equals(yearStr)) {
				// date/100%100 takes the month: a date ending in 0305 gives 3, and minus 1 gives
				// index 2.
				int month = dayData.getDate() / 100 % 100 - 1;
				plan[month] += count(dayData.getNum_plan());
				actual[month] += count(dayData.getNum_actual());
			}
		}
		return toMap(plan, actual);
	}

	/**
	 * 从start起，把start到end分为n等份的n个横坐标
	 */
	public static double[] getXAxisNums(double start, double end, int n) {
		double[] nums = new double[n];
		for (int i = 0; i < n; i++) {
			// The end is excluded: start 0, end 24, n 4 gives 0, 6, 12, 18.
			nums[i] = start + i * (end - start) / n;
		}
		return nums;
	}

	/**
	 * The total sums only the actual array. It is wrapped in a one-element array so every map
	 * value has the same double[] type.
	 */
	private static Map<String, double[]> toMap(double[] plan, double[] actual) {
		double total = 0;
		for (double num : actual) {
			total += num;
		}
		Map<String, double[]> map = new HashMap<String, double[]>();
		map.put("planDouble", plan);
		map.put("actualDouble", actual);
		map.put("actualTotalNumArray", new double[] { total });
		return map;
	}

	/**
	 * Turns the -1 no-record marker, or any negative, into 0 before summing.
	 */
	private static double count(int num) {
		return num < 0 ? 0 : num;
	}

	/**
	 * Pads 0 to 9 with a zero, so 7 becomes "07" to match field names like num_07.
	 */
	private static String twoDigits(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/** field为"num_plan"、"num_00"等，对应DayData的getNum_plan()、getNum_00()等 */
	private static int getNum(DayData dayData, String field) {
		try {
			return (Integer) DayData.class.getMethod("get" + capitalize(field)).invoke(dayData);
		} catch (Exception e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	/**
	 * Needs a public setter taking exactly an int. A name outside NUM_FIELDS and the hour fields
	 * ends in IllegalArgumentException.
	 */
	private static void setNum(DayData dayData, String field, int num) {
		try {
			DayData.class.getMethod("set" + capitalize(field), int.class).invoke(dayData, num);
		} catch (Exception e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	/**
	 * Only the first character is upper-cased: num_plan becomes Num_plan, which gives getNum_plan.
	 */
	private static String capitalize(String field) {
		return Character.toUpperCase(field.charAt(0)) + field.substring(1);
	}
}
