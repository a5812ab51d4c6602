/*
 * Spring configuration, active unless com.lc.quartz.enabled is set to a value other than "true",
 * that builds one JDBC-backed Quartz SchedulerFactoryBean and the scheduler services around it.
 * Quartz properties are read from the Environment with built-in defaults, and the job store's
 * driver delegate is chosen from db.dbType. Each service bean receives the same Scheduler through
 * factory.getObject(), and @DependsOn makes the scheduler bean exist first. The trigger service is
 * handed the trigger query service, and the job detail service is handed both trigger services and
 * the job detail query service.
 */
package com.lc.ibps.components.quartz.config;

import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.components.quartz.service.IJobDetailQueryService;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;
import com.lc.ibps.components.quartz.service.impl.JobDetailQueryServiceImpl;
import com.lc.ibps.components.quartz.service.impl.JobDetailServiceImpl;
import com.lc.ibps.components.quartz.service.impl.SchedulerServiceImpl;
import com.lc.ibps.components.quartz.service.impl.TriggerQueryServiceImpl;
import com.lc.ibps.components.quartz.service.impl.TriggerServiceImpl;

import java.util.Properties;

import javax.sql.DataSource;

import org.quartz.simpl.SimpleJobFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * Quartz配置类
 */
@Configuration
@ConditionalOnProperty(prefix = "com.lc.quartz", name = "enabled", havingValue = "true", matchIfMissing = true)
public class QuartzConfigure {

	/**
	 * Quartz driver delegate class names, one of which getDriverDelegateClass picks from
	 * db.dbType. DM uses the same standard delegate as MySQL.
	 */
	public final String JDBCJOBSTORE_MYSQL = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
	public final String JDBCJOBSTORE_ORACLE = "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
	public final String JDBCJOBSTORE_DM = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
	public final String JDBCJOBSTORE_MSSQL = "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
	public final String JDBCJOBSTORE_POSTGRESQL = "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";

	@Autowired
	public QuartzConfigure(Environment env) {
		this.env = env;
	}

	private Environment env;

	private Properties getProperties(DataSource dataSource) {
		Properties prop = new Properties();
		// Clustering is on by default, with nodes checking in every 10000 ms; instanceId AUTO lets
		// Quartz generate a distinct id per node, which clustered instances sharing one
		// instanceName need.
		prop.put("org.quartz.jobStore.isClustered", EnvUtil.getProperty(env, "org.quartz.jobStore.isClustered", String.class, "true"));
		prop.put("org.quartz.jobStore.clusterCheckinInterval", EnvUtil.getProperty(env, "org.quartz.jobStore.clusterCheckinInterval", String.class, "10000"));
		prop.put("org.quartz.scheduler.instanceName", EnvUtil.getProperty(env, "org.quartz.scheduler.instanceName", String.class, "IBPS-ClusteredScheduler"));
		prop.put("org.quartz.scheduler.instanceId", EnvUtil.getProperty(env, "org.quartz.scheduler.instanceId", String.class, "AUTO"));
		prop.put("org.quartz.scheduler.skipUpdateCheck", "true");

		prop.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		prop.put("org.quartz.threadPool.threadCount", EnvUtil.getProperty(env, "org.quartz.threadPool.threadCount", String.class, "5"));
		prop.put("org.quartz.threadPool.threadPriority", EnvUtil.getProperty(env, "org.quartz.threadPool.threadPriority", String.class, "5"));

		prop.put("org.quartz.jobStore.class", EnvUtil.getProperty(env, "org.quartz.jobStore.class", String.class, "org.quartz.impl.jdbcjobstore.JobStoreTX"));
		prop.put("org.quartz.jobStore.driverDelegateClass", getDriverDelegateClass());
		prop.put("org.quartz.jobStore.misfireThreshold", EnvUtil.getProperty(env, "org.quartz.jobStore.misfireThreshold", String.class, "10000"));
		// useProperties and the QRTZ_ table prefix are fixed rather than read from the
		// Environment, so the Quartz tables must carry that prefix; with useProperties false,
		// JobDataMap values are stored serialized instead of being limited to strings.
		prop.put("org.quartz.jobStore.useProperties", "false");
		prop.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
		// The job store's data source name and the connectionProvider key are both built from
		// DbContextHolder.getDataSource(), so Quartz resolves that name to
		// CustomConnectionProvider; both calls must return the same name.
		prop.put("org.quartz.jobStore.dataSource", DbContextHolder.getDataSource());
		prop.put(String.format("org.quartz.dataSource.%s.connectionProvider.class", DbContextHolder.getDataSource()), "com.lc.ibps.components.quartz.connection.CustomConnectionProvider");
		prop.put("org.quartz.scheduler.classLoadHelper.class", EnvUtil.getProperty(env, "org.quartz.scheduler.classLoadHelper.class", String.class, "org.quartz.simpl.CascadingClassLoadHelper"));
		prop.put("org.quartz.jobStore.lockHandler.class", EnvUtil.getProperty(env, "org.quartz.jobStore.lockHandler.class", String.class, "org.quartz.impl.jdbcjobstore.UpdateLockRowSemaphore"));
		return prop;
	}

	/**
	 * Matches db.dbType exactly and case-sensitively, defaulting to "mysql" when unset. For
	 * example "oscar" yields the Oracle delegate and "kingbase" the PostgreSQL delegate, while an
	 * unlisted or differently cased value such as "MySQL" falls through to the standard delegate.
	 */
	private String getDriverDelegateClass(){
		String dbType = EnvUtil.getProperty(env, "db.dbType", String.class, "mysql");
        if (dbType.equals("mysql")){
            return JDBCJOBSTORE_MYSQL;
        }
        if (dbType.equals("oracle") || dbType.equals("oscar")) {
            return JDBCJOBSTORE_ORACLE;
        }
        if (dbType.equals("dm")) {
            return JDBCJOBSTORE_DM;
        }
        if (dbType.equals("mssql")) {
            return JDBCJOBSTORE_MSSQL;
        }
        if (dbType.equals("postgres") || dbType.equals("kingbase")) {
            return  JDBCJOBSTORE_POSTGRESQL;
        }
        return JDBCJOBSTORE_MYSQL;
	}

	/**
	 * Auto-start is off unless quartz.auto.startup is true, and once started Spring waits 60
	 * seconds before starting the scheduler. Shutdown waits for running jobs, jobs registered
	 * through this factory may replace stored ones, and job instances come from Quartz's
	 * SimpleJobFactory rather than Spring's default factory. The databaseInitializable bean is
	 * created first.
	 */
	@Bean
	@DependsOn("databaseInitializable")
	public SchedulerFactoryBean scheduler(DataSource dataSource) {
		SchedulerFactoryBean factory = new SchedulerFactoryBean();
		factory.setAutoStartup(EnvUtil.getProperty(env, "quartz.auto.startup", Boolean.class, false));
		factory.setWaitForJobsToCompleteOnShutdown(true);
		factory.setDataSource(dataSource);
		factory.setOverwriteExistingJobs(true);
		factory.setStartupDelay(60);

		factory.setJobFactory(new SimpleJobFactory());
		factory.setQuartzProperties(this.getProperties(dataSource));
		return factory;
	}

	/**
	 * getObject() returns the Scheduler the factory built, so this and the following service beans
	 * all share one scheduler instance.
	 */
	@Bean
	@DependsOn("scheduler")
	public SchedulerServiceImpl schedulerServiceImpl(SchedulerFactoryBean factory) {
		SchedulerServiceImpl schedulerService = new SchedulerServiceImpl();
		schedulerService.setScheduler(factory.getObject());
		return schedulerService;
	}

	@Bean
	@DependsOn("scheduler")
	public ITriggerQueryService triggerQueryService(SchedulerFactoryBean factory) {
		TriggerQueryServiceImpl triggerQueryServiceImpl = new TriggerQueryServiceImpl();
		triggerQueryServiceImpl.setScheduler(factory.getObject());
		return triggerQueryServiceImpl;
	}

	/**
	 * The injected triggerQueryService is what the trigger service uses to reject duplicate
	 * triggers before scheduling.
	 */
	@Bean
	@DependsOn({"scheduler", "triggerQueryService"}) // 调用前提是 scheduler 、 triggerQueryService bean已经存在
	public ITriggerService triggerService(SchedulerFactoryBean factory, ITriggerQueryService triggerQueryService) {
		TriggerServiceImpl triggerServiceImpl = new TriggerServiceImpl();
		triggerServiceImpl.setScheduler(factory.getObject());
		triggerServiceImpl.setTriggerQueryService(triggerQueryService);
		return triggerServiceImpl;
	}

	@Bean
	@DependsOn("scheduler")
	public IJobDetailQueryService jobDetailQueryService(SchedulerFactoryBean factory) {

		JobDetailQueryServiceImpl jobDetailQueryService = new JobDetailQueryServiceImpl();
		jobDetailQueryService.setScheduler(factory.getObject());
		return jobDetailQueryService;
	}

	/**
	 * Depends on every other service bean so that all of them are built before being wired into
	 * the job detail service.
	 */
	@Bean
	@DependsOn({"scheduler", "triggerQueryService", "triggerService", "jobDetailQueryService"})
	public JobDetailServiceImpl jobDetailService(SchedulerFactoryBean factory, ITriggerQueryService triggerQueryService, ITriggerService triggerService, IJobDetailQueryService jobDetailQueryService) {

		JobDetailServiceImpl jobDetailServiceImpl = new JobDetailServiceImpl();
		jobDetailServiceImpl.setScheduler(factory.getObject());
		jobDetailServiceImpl.setJobDetailQueryService(jobDetailQueryService);
		jobDetailServiceImpl.setTriggerQueryService(triggerQueryService);
		jobDetailServiceImpl.setTriggerService(triggerService);

		return jobDetailServiceImpl;
	}


}
