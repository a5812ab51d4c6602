package com.lc.ibps.base.core.util;

import org.springframework.core.env.Environment;

/**
 * 从Spring环境读取配置的工具类
 */
public class EnvUtil {

	/**
	 * Reads key from env as type, or gives defaultValue when the key is not set.
	 */
	public static <T> T getProperty(Environment env, String key, Class<T> type, T defaultValue) {
		// The default applies only to a missing key; a set value that cannot be converted throws.
		return env.getProperty(key, type, defaultValue);
	}
}
