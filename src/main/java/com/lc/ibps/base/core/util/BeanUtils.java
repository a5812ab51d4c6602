package com.lc.ibps.base.core.util;

/**
 * 对象判断工具类
 */
public class BeanUtils {

	/**
	 * True for null and for an empty string.
	 */
	public static boolean isEmpty(Object o) {
		// A blank string such as " " is not empty; only length zero counts.
		return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
	}
}
