package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * Joins the string values of the parts, for example build("每:", 5, "分钟执行!").
	 */
	public static String build(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			// A null part is appended as the text null, not skipped.
			builder.append(part);
		}
		return builder.toString();
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}
