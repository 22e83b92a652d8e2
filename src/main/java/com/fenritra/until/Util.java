/*
 * Static helpers for array bounds, yyyymmdd date lists and format changes, device id text, network
 * state and log output; the date helpers pass straight through to DateUtil.
 */
package com.fenritra.until;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {

	/**
	 * offset和length都不能为负，且offset+length不能超过数组长度
	 */
	public static void checkBoundsofArray(int arrayLength, int offset, int length)
			throws IndexOutOfBoundsException {
		// Comparing offset with arrayLength - length keeps offset + length from overflowing; for
		// example length 10, offset 8, count 3 throws because 8 > 7.
		if (offset < 0 || length < 0 || offset > arrayLength - length) {
			throw new IndexOutOfBoundsException("length=" + arrayLength + " offset=" + offset
					+ " count=" + length);
		}
	}

	public static String getDifferDate(String date, int days) {
		return DateUtil.getDifferDate(date, days);
	}

	public static String getToday() {
		return DateUtil.getToday();
	}

	/**
	 * 从date到今天（包括两端）的每一天，由早到晚
	 */
	public static List<String> getMaxDateToToday(String date) {
		List<String> list = new ArrayList<String>();
		int today = Integer.valueOf(getToday());
		// Dates compare as yyyymmdd integers, so a start after today gives an empty list, and a
		// non-numeric date throws NumberFormatException.
		for (String day = date; Integer.valueOf(day) <= today; day = getDifferDate(day, 1)) {
			list.add(day);
		}
		return list;
	}

	/**
	 * 日期格式转换，格式中的m为月份，如"20140305"由"yyyymmdd"转为"yyyy.m.d"得到"2014.3.5"
	 */
	public static String formatDateTo(String date, String fromFormat, String toFormat) {
		try {
			// Every lowercase m becomes M, so these patterns cannot express minutes.
			SimpleDateFormat from = new SimpleDateFormat(fromFormat.replace('m', 'M'), Locale.US);
			SimpleDateFormat to = new SimpleDateFormat(toFormat.replace('m', 'M'), Locale.US);
			return to.format(from.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			// Only a parse failure falls back to returning the input unchanged.
			return date;
		}
	}

	/**
	 * 设备chip id的文本形式：8位十六进制大写
	 */
	public static String getDeviceIdStr(int chipId) {
		// Pads to eight digits and prints negatives in two's complement: 0x1A2B3C4D gives
		// "1A2B3C4D", and -1 gives "FFFFFFFF".
		return String.format(Locale.US, "%08X", chipId);
	}

	public static boolean isAvailableNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * level: "e"错误，"w"警告，"d"调试，其它为信息；D为false时不输出
	 */
	public static void sLog(String tag, String msg, String level, boolean D) {
		if (!D) {
			return;
		}
		// Matching is case-sensitive; a null or unknown level logs at info.
		if ("e".equals(level)) {
			Log.e(tag, msg);
		} else if ("w".equals(level)) {
			Log.w(tag, msg);
		} else if ("d".equals(level)) {
			Log.d(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	/**
	 * 以十六进制输出蓝牙收发的数据
	 */
	public static void show(byte[] data, String mark) {
		String hex = data == null ? "null" : Dat.toHexString(data, 0, data.length);
		Log.i("bletrace", mark + ": " + hex);
	}
}
