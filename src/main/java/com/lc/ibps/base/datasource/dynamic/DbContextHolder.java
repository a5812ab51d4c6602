package com.lc.ibps.base.datasource.dynamic;

/**
 * 数据源名称的持有类
 */
public class DbContextHolder {

	/**
	 * The name of the application's Spring data source bean.
	 */
	public static final String DEFAULT_DATASOURCE = "dataSource";

	/**
	 * Always returns DEFAULT_DATASOURCE, whatever thread calls it.
	 */
	public static String getDataSource() {
		return DEFAULT_DATASOURCE;
	}
}
