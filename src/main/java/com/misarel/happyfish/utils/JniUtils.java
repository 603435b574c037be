/*
 * Holds up to 20 strings in one static array shared across the process. setValue writes them by
 * index, and the getters read them back as text or as parsed numbers. An index outside the array
 * is logged and yields 0 or an empty string instead of touching the array.
 */
package com.misarel.happyfish.utils;

import android.util.Log;

public class JniUtils {
	private final static String TAG = "JniUtils";

	/**
	 * Fixed at 20 slots, so valid indexes are 0 to 19; slots never set stay null.
	 */
	private static String[] array = new String[20];

	/**
	 * 将value 设置 设置到array[index]中
	 */
	public static void setValue(int index, String value) {
		if (isErrorIndex(index)) {
			return;
		}
		array[index] = value;
	}

	/**
	 * 获取发字符串的float形式
	 */
	public static float getFloat(int index) {
		if (isErrorIndex(index)) {
			return 0;
		}
		return Float.parseFloat(array[index]);
	}

	public static int getInt(int index) {
		if (isErrorIndex(index)) {
			return 0;
		}
		int value = 0;
		try {
			// A missing or non-numeric value is caught here and leaves the result at 0.
			value = Integer.parseInt(array[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getLong(int index) {
		if (isErrorIndex(index)) {
			return 0;
		}
		return Long.parseLong(array[index]);
	}

	public static String getString(int index) {
		if (isErrorIndex(index)) {
			return "";
		}
		return array[index];
	}

	public static double getDouble(int index) {
		if (isErrorIndex(index)) {
			return 0;
		}
		return Double.parseDouble(array[index]);
	}

	private static boolean isErrorIndex(int index) {
		if (array == null) {
			Log.e(TAG, "JniUtils array == null");
			return true;
		}
		if (index < 0 || index >= array.length) {
			Log.e(TAG, "JniUtils out of index:" + index);
			return true;
		}
		return false;
	}

}
