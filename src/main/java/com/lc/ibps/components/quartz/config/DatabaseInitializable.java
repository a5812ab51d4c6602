/*
 * Checks at startup whether the Quartz tables exist by counting rows in QRTZ_LOCKS. When that
 * query fails, it runs the creation script that ships with Quartz, chosen by db.dbType, against
 * the application's DataSource. For types with no mapped script nothing is created, so their
 * tables have to exist beforehand. The bean exists only when com.lc.quartz.enabled is true or
 * unset.
 */
package com.lc.ibps.components.quartz.config;

import com.lc.ibps.base.core.util.EnvUtil;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Component;

/**
 * 数据库初始化：QRTZ_表不存在时，用Quartz自带的建表脚本创建。已存在的表和数据保持不动。
 */
@Component
@DependsOn("appUtil") // the scheduler built after this bean reads AppUtil
@ConditionalOnProperty(prefix = "com.lc.quartz", name = "enabled", havingValue = "true", matchIfMissing = true)
public class DatabaseInitializable {

	/**
	 * db.dbType mapped to the script in Quartz's jar. dm and mssql have none that runs as shipped.
	 */
	private static final Map<String, String> SCRIPTS = new HashMap<String, String>();

	static {
		SCRIPTS.put("mysql", "tables_mysql_innodb.sql");
		SCRIPTS.put("oracle", "tables_oracle.sql");
		SCRIPTS.put("oscar", "tables_oracle.sql");
		SCRIPTS.put("postgres", "tables_postgres.sql");
		SCRIPTS.put("kingbase", "tables_postgres.sql");
	}

	public DatabaseInitializable(DataSource dataSource, Environment env) {
		try {
			// Any DataAccessException, not only a missing table, leads to the script below; an
			// empty QRTZ_LOCKS still counts as existing.
			new JdbcTemplate(dataSource).queryForObject("SELECT COUNT(*) FROM QRTZ_LOCKS", Integer.class);
		} catch (DataAccessException e) {
			// db.dbType defaults to mysql; dm, mssql, db2 or any other unmapped value gives null
			// and skips creation.
			String script = SCRIPTS.get(EnvUtil.getProperty(env, "db.dbType", String.class, "mysql"));
			if (script != null) {
				ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("org/quartz/impl/jdbcjobstore/" + script));
				// Lines starting with -- or # are treated as comments rather than sent as SQL.
				populator.setCommentPrefixes("--", "#");
				// Failed DROP statements are ignored, so dropping tables that are absent does not
				// abort the run.
				populator.setIgnoreFailedDrops(true);
				// A failure in any other statement propagates out of the constructor and stops
				// bean creation.
				populator.execute(dataSource);
			}
		}
	}
}
