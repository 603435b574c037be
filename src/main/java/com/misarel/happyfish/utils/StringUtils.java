/*
 * Static string helpers: joining, time zone and China-time formatting, null-tolerant comparison, a
 * native text lookup with a fallback key, Base64 decoding that turns bad input into null, and
 * lowercase hex encoding.
 */
package com.misarel.happyfish.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <b>String的公共方法集合</b>
 */
public class StringUtils {
	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String join(String joinFlag, String[] strings) {
		if (strings == null) {
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		// The separator goes only between elements, so {"a","b","c"} with "," gives "a,b,c"; a
		// null array gives an empty string.
		for (int i = 0; i < strings.length; i++) {
			if (i > 0)
				stringBuilder.append(joinFlag);
			stringBuilder.append(strings[i]);
		}

		return stringBuilder.toString();
	}

	/**
	 * 
	 * 获得时区
	 * 
	 * @return
	 */
	public static String getTimeZone() {
		TimeZone timeZone = TimeZone.getDefault();
		// Integer division drops fractional hours: an offset of 5.5 hours gives 5, so the result
		// is "+5". Zero gives "0", and negative offsets carry their own minus sign.
		int iTime = timeZone.getRawOffset() / (60 * 60 * 1000);

		StringBuilder builder = new StringBuilder();
		builder.append(iTime > 0 ? "+" : "");
		builder.append(iTime);
		return builder.toString();
	}

	public static String getBeijingDate() {
		Locale locale = Locale.CHINA;
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd", locale);
		df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return df.format(new Date());
	}

	public static String getBeijingTime() {
		Locale locale = Locale.CHINA;
		SimpleDateFormat df = new SimpleDateFormat("HHmmss", locale);
		df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return df.format(new Date());
	}

	/**
	 * 
	 * 比较两个String
	 */
	public static boolean equals(String str1, String str2) {
		// True when both are null; a null and a non-null string compare unequal.
		return (str1 == null && str2 == null)
				|| (str1 != null && str1.equals(str2));
	}

	private native static String nativeGetTextFromPkg(String pkgName, String key);

	public static String getTextFromPkg(String pkgName, String key) {
		String value = nativeGetTextFromPkg(pkgName, key);
		// When the native lookup returns null, the composed key is returned instead, e.g. "pkg"
		// and "title" give "pkg_title".
		return value == null ? pkgName + "_" + key : value;
	}

	private static final String TAG = "StringUtils";

	/**
	 * 
	 * @param src	要解码的字节数组如果不合法，返回null
	 * @return
	 */
	public static byte[] base64Decode(byte[] src) {
		try {
			// Malformed input makes Base64.decode throw, which is caught below and reported as
			// null.
			return Base64.decode(src, Base64.NO_WRAP);
		} catch (RuntimeException e) {
			Log.e(TAG, "Bad base64 issue");
			return null;
		}
	}

	/**
	 * 
	 * @param str	要解码的字符串，如果不合法，返回null
	 * @return
	 */
	public static byte[] base64Decode(String str) {
		// getBytes uses the platform default charset.
		return base64Decode(str.getBytes());
	}

	/**
	 * 
	 * @param src	要解码的字节数组如果不合法，返回null
	 * @return
	 */
	public static byte[] webSafeBase64Decode(byte[] src) {
		try {
			// URL_SAFE expects '-' and '_' in place of '+' and '/'.
			return Base64.decode(src, Base64.URL_SAFE);
		} catch (RuntimeException e) {
			Log.e(TAG, "Bad base64 issue");
			return null;
		}
	}

	/**
	 * 
	 * @param str	要解码的字符串，如果不合法，返回null
	 * @return
	 */
	public static byte[] webSafeBase64Decode(String str) {
		return webSafeBase64Decode(str.getBytes());
	}

	public static String webSafeBase64DecodeToString(String src) {
		// A null from a failed decode passes through as null.
		return stringForUtf8(webSafeBase64Decode(src));
	}

	public static String stringForUtf8(byte[] decode) {
		try {
			return decode == null ? null : new String(decode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String toHexString(byte[] bytes) {
		char[] chars = new char[bytes.length << 1];

		int i, charIndex;

		for (i = 0, charIndex = 0; i < bytes.length; i++) {
			// The mask clears the sign bits that the shift carries in for negative bytes: 0xAF is
			// -81, which shifts to -6 and masks to 10, giving 'a', then 'f' from the low nibble.
			int highByte = (bytes[i] >> 4) & 0x0f;
			int lowByte = (bytes[i]) & 0x0f;

			chars[charIndex++] = toHexChar(highByte);
			chars[charIndex++] = toHexChar(lowByte);
		}
		return new String(chars);
	}

	static char toHexChar(int nibble) {
		if (nibble > 9)
			return (char) (nibble + HEX_OFFSET_IN_LOWER_CASE);
		return (char) (nibble + 0x30);
	}

	/**
	 * Added in toHexChar, this maps nibble 10 to 'a' through 15 to 'f'.
	 */
	private static final int HEX_OFFSET_IN_LOWER_CASE = 'a' - 0x0a;
}
