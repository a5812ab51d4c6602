/*
 * Parses and formats timestamps as second-precision text in the JVM's default time zone, creating
 * a new SimpleDateFormat on every call.
 */
package com.lc.ibps.base.core.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具类，格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateFormatUtil {

	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static Date parseDateTime(String dateTime) throws ParseException {
		return new SimpleDateFormat(DATETIME_PATTERN).parse(dateTime);
	}

	public static String format(Date date) {
		return new SimpleDateFormat(DATETIME_PATTERN).format(date);
	}
}
