package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * JSON转换工具类
 */
public class JacksonUtil {

	/**
	 * One shared mapper, only read from and never reconfigured after construction.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Reads the text of a JSON object into a map; text that is no JSON object throws
	 * IllegalArgumentException.
	 */
	public static Map<String, Object> toMap(String json) {
		try {
			// Whole numbers come back as Integer when they fit, so 3 comes back as Integer 3, not
			// Long.
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
