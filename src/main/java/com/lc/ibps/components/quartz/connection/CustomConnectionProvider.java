/*
 * Quartz ConnectionProvider that lends connections from the application's Spring bean named
 * "dataSource", looked up in initialize(), so getConnection only works after Quartz has called
 * initialize. On shutdown it closes that pool as Druid and/or Hikari according to two properties,
 * Druid defaulting to enabled and Hikari to disabled.
 */
package com.lc.ibps.components.quartz.connection;

import com.alibaba.druid.pool.DruidDataSource;
import com.lc.ibps.base.core.util.AppUtil;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.quartz.utils.ConnectionProvider;

/**
 * 自定义ConnectionProvider，让数据源统一能够重用，避免多种数据源，无法接入的问题，做统一初始化。
 */
public class CustomConnectionProvider implements ConnectionProvider {

	// ~ Instance fields
	// --------------------------------------------------------

	private DataSource datasource;

	// ~ Methods
	// ------------------------------------------------------------------

	public DataSource getDatasource() {
		return datasource;
	}

	public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
	}

	public Connection getConnection() throws SQLException {
		return datasource.getConnection();
	}

	public void shutdown() throws SQLException {
		boolean isDruidEnabled = AppUtil.getProperty("com.lc.db.datasources.druid-enabled", Boolean.class, true);
		boolean isHikariEnabled = AppUtil.getProperty("com.lc.db.datasources.hikari-enabled", Boolean.class, false);
		// 按启用的连接池类型关闭数据源
		if(isDruidEnabled){
			((DruidDataSource)datasource).close();
		}
		if(isHikariEnabled){
			((HikariDataSource)datasource).close();
		}
	}

	/**
	 * The bean is fetched from the application context, which must already hold it when Quartz
	 * initializes the provider.
	 */
	public void initialize() throws SQLException {
		datasource = (DataSource) AppUtil.getBean("dataSource");
	}
}
