/*
 * Boots the whole application twice for each pool type, Druid and then Hikari, choosing the pool
 * type and toggling which pool is enabled through command-line properties. The first context
 * stores a job with a five-minute plan, shuts the scheduler down and expects the pool to be
 * closed. The second context, started fresh on the same database, must still find the stored plan.
 */
package com.lc.ibps.components.quartz;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.lc.ibps.Application;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Shutting the scheduler down closes the pool of the enabled type, and a second start keeps the
 * stored plan.
 */
class SchedulerShutdownTest {

	@ParameterizedTest
	@CsvSource({
		"com.alibaba.druid.pool.DruidDataSource, true, false",
		"com.zaxxer.hikari.HikariDataSource, false, true"
	})
	void shutdownClosesPoolAndSecondStartKeepsPlan(String type, String druid, String hikari) throws Exception {
		// Command-line arguments override application properties, so both contexts run with the
		// same pool setup.
		String[] args = {"--spring.datasource.type=" + type, "--com.lc.db.datasources.druid-enabled=" + druid,
				"--com.lc.db.datasources.hikari-enabled=" + hikari};
		try (ConfigurableApplicationContext first = SpringApplication.run(Application.class, args)) {
			Scheduler scheduler = first.getBean(Scheduler.class);
			scheduler.clear();
			scheduler.addJob(JobBuilder.newJob(QuartzJobsTest.RecordingJob.class).withIdentity("job", "kept").storeDurably().build(), true);
			first.getBean(ITriggerService.class).addTrigger("job", "plan", "{\"type\":2,\"timeInterval\":\"5\"}", "kept");
			// Shut down explicitly, before the context closes, so the check below sees the effect
			// of scheduler shutdown alone.
			scheduler.shutdown();
			DataSource pool = first.getBean(DataSource.class);
			// Uses the closed check of whichever pool class the context created.
			assertTrue(pool instanceof DruidDataSource ? ((DruidDataSource) pool).isClosed() : ((HikariDataSource) pool).isClosed());
		}
		try (ConfigurableApplicationContext second = SpringApplication.run(Application.class, args)) {
			assertTrue(second.getBean(ITriggerQueryService.class).isTriggerExists("plan", "kept"));
		}
	}
}
