/*
 * Checks that QuartzConfigure maps each db.dbType to the expected Quartz driver delegate class
 * name. It calls the private getDriverDelegateClass reflectively on an instance built from a mock
 * environment, without starting Spring.
 */
package com.lc.ibps.components.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.components.quartz.config.QuartzConfigure;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

class QuartzConfigureTest {

	@ParameterizedTest
	@CsvSource({
		"mysql, org.quartz.impl.jdbcjobstore.StdJDBCDelegate",
		"oracle, org.quartz.impl.jdbcjobstore.oracle.OracleDelegate",
		"oscar, org.quartz.impl.jdbcjobstore.oracle.OracleDelegate",
		"dm, org.quartz.impl.jdbcjobstore.StdJDBCDelegate",
		"mssql, org.quartz.impl.jdbcjobstore.MSSQLDelegate",
		"postgres, org.quartz.impl.jdbcjobstore.PostgreSQLDelegate",
		"kingbase, org.quartz.impl.jdbcjobstore.PostgreSQLDelegate",
		"db2, org.quartz.impl.jdbcjobstore.StdJDBCDelegate"
	})
	void delegateFollowsDbType(String dbType, String delegate) {
		QuartzConfigure configure = new QuartzConfigure(new MockEnvironment().withProperty("db.dbType", dbType));
		// The rows expect dm and db2 to fall back to the standard JDBC delegate, while oscar and
		// kingbase share the Oracle and PostgreSQL delegates.
		assertEquals(delegate, ReflectionTestUtils.invokeMethod(configure, "getDriverDelegateClass"));
	}
}
