/*
 * Splits a URL string on '?' to get the page part, and parses the query part into a key-value map.
 */
package com.misarel.happyfish.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>URL解析</b>
 */
public class URLParserUtils {

	public static String UrlPage(String strURL) {
		String strPage = null;
		strURL = strURL.trim();
		String[] arrSplit = null;
		arrSplit = strURL.split("[?]");
		// An all-whitespace URL trims to empty and returns null.
		if (strURL.length() > 0) {
			if (arrSplit[0] != null) {
				strPage = arrSplit[0];
			}
		}
		return strPage;
	}

	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		String[] arrSplit = null;

		strURL = strURL.trim();
		// Splits on every '?', so for "p?a=1?b=2" the parameter text is only "a=1".
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}

		return strAllParam;
	}

	// 将URL中的参数解析为键值表
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		String strUrlParam = TruncateUrlPage(URL);
		if (strUrlParam == null) {
			return mapRequest;
		}
		// 每个参数键值
		arrSplit = strUrlParam.split("[&]");
		// A repeated key keeps the value of its last occurrence.
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			// The limit of 2 splits on the first '=' only: "k=a=b" maps k to "a=b", and "k=" maps
			// k to "".
			arrSplitEqual = strSplit.split("[=]", 2);

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {
				// Empty segments, as produced by "a=1&&b=2", are skipped.
				if (!arrSplitEqual[0].equals("")) {
					// 只有参数没有值，值记为空串
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}
}
