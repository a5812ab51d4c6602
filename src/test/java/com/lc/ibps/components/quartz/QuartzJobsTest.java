/*
 * Runs the booted application against a real database and exercises ITriggerService and
 * ITriggerQueryService end to end. Before each test the scheduler is cleared and two durable jobs,
 * jobA and jobB, are stored in one group, so every test starts from the same rows. The job records
 * the name of the trigger that fired it in a static set, which the timing tests poll to confirm
 * that the scheduler really fired. Helpers build plan JSON and render a trigger's schedule as one
 * comparable string.
 */
package com.lc.ibps.components.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.Application;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.jdbcjobstore.JobStoreTX;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * The jobs of the booted application, on the MariaDB of application.properties. The context is
 * closed after the class, since Quartz keeps one connection provider per data source name in the JVM.
 */
@SpringBootTest(classes = Application.class)
@DirtiesContext
class QuartzJobsTest {

	/**
	 * Group of every job and trigger created here.
	 */
	static final String GROUP = "test";
	/**
	 * Concurrent because jobs run on Quartz worker threads while the test thread reads it; static
	 * because Quartz creates the job instances itself, with no reference to the test.
	 */
	static final Set<String> FIRED = ConcurrentHashMap.newKeySet();

	/**
	 * Public and static so Quartz can instantiate it from its stored class name.
	 */
	public static class RecordingJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			FIRED.add(context.getTrigger().getKey().getName());
		}
	}

	@Autowired
	ApplicationContext context;
	@Autowired
	Scheduler scheduler;
	@Autowired
	ITriggerService triggerService;
	@Autowired
	ITriggerQueryService triggerQueryService;

	@BeforeEach
	void storeJobs() throws SchedulerException {
		// Deletes every job, trigger and calendar in the job store, which lives in the database
		// and would otherwise keep rows from earlier tests.
		scheduler.clear();
		for (String job : new String[] {"jobA", "jobB"}) {
			// storeDurably lets the job be stored with no trigger, which Quartz rejects otherwise;
			// replace=true overwrites an existing job.
			scheduler.addJob(JobBuilder.newJob(RecordingJob.class).withIdentity(job, GROUP).storeDurably().build(), true);
		}
	}

	@Test
	void bootsClusteredJdbcSchedulerOverCreatedTables() throws SchedulerException {
		// Expects the JDBC JobStoreTX in clustered mode rather than Quartz's in-memory store.
		assertEquals(JobStoreTX.class, scheduler.getMetaData().getJobStoreClass());
		assertTrue(scheduler.getMetaData().isJobStoreClustered());
		// Exactly two rows, jobA and jobB from storeJobs, shows that the tables exist and the
		// store writes to this data source.
		assertEquals(2, new JdbcTemplate(context.getBean(DataSource.class)).queryForObject("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS", Integer.class));
		// Bean names under which the quartz services must be registered.
		for (String bean : new String[] {"schedulerServiceImpl", "triggerQueryService", "triggerService", "jobDetailQueryService", "jobDetailService"}) {
			assertNotNull(context.getBean(bean));
		}
	}

	/**
	 * Columns are type, timeInterval, expected schedule and expected description, split on
	 * semicolons because cron and weekly values contain commas; for example type 4 with
	 * MON,FRI|09:30 takes days before the bar and time after, giving 0 30 09 ? * MON,FRI, and type
	 * 3 with 8:05 gives 0 5 8 ? * * with 8:5 in the description.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
		"1; 2030-01-02 03:04:05; 2030-01-02 03:04:05; 执行一次,执行时间:2030-01-02 03:04:05",
		"2; 30; 30 MINUTE; 每:30分钟执行!",
		"3; 8:05; 0 5 8 ? * *; 每天：8:5执行!",
		"4; MON,FRI|09:30; 0 30 09 ? * MON,FRI; 每周：星期一,星期五,09:30执行!",
		"5; 1,15|23:00; 0 00 23 1,15 * ?; 每月:1日,15日,23:00执行!",
		"5; L|23:00; 0 00 23 L * ?; 每月:最后一天,23:00执行!",
		"6; 0 0/5 * * * ?; 0 0/5 * * * ?; CronTrigger表达式:0 0/5 * * * ?"
	})
	void addTriggerBuildsEachPlanType(int type, String timeInterval, String schedule, String description) throws Exception {
		triggerService.addTrigger("jobA", "plan" + type, plan(type, timeInterval, null), GROUP);
		Trigger trigger = triggerQueryService.getTrigger("plan" + type, GROUP);
		// The schedule string comes from the trigger class the plan type produced: a start time
		// for type 1, an interval for type 2, a cron expression for the rest.
		assertEquals(schedule, schedule(trigger));
		assertEquals(description, trigger.getDescription());
		// The trigger must be bound to the named job in the same group.
		assertEquals(JobKey.jobKey("jobA", GROUP), trigger.getJobKey());
	}

	@Test
	void addTriggerStoresJobDataAndRefusesDuplicate() throws Exception {
		// The job data is a JSON object carried as an escaped string inside the plan JSON; the
		// Java text \\\" becomes \" in the plan, which decodes to a plain quote.
		triggerService.addTrigger("jobA", "plan", plan(6, "0 0 12 * * ?", "{\\\"user\\\":\\\"admin\\\",\\\"count\\\":3}"), GROUP);
		Trigger trigger = triggerQueryService.getTrigger("plan", GROUP);
		assertEquals("admin", trigger.getJobDataMap().get("user"));
		// Passes only if count keeps its JSON number type as the Integer 3, not the string "3".
		assertEquals(3, trigger.getJobDataMap().get("count"));

		// Adding under an existing trigger name with plan JSON fails even for another job and
		// another plan type.
		SchedulerException e = assertThrows(SchedulerException.class,
				() -> triggerService.addTrigger("jobB", "plan", plan(2, "5", null), GROUP));
		assertEquals("定时计划已存在!", e.getMessage());
		// The failed add leaves the first plan's cron expression in place.
		assertEquals("0 0 12 * * ?", schedule(triggerQueryService.getTrigger("plan", GROUP)));
	}

	@Test
	void rebindOfFiredPlanKeepsScheduleAndNextFireTime() throws Exception {
		// Fires every second, so a firing happens well within the roughly 30 seconds awaitFired
		// waits.
		triggerService.addTrigger("jobA", "plan", plan(6, "* * * * * ?", null), GROUP);
		// Drops a mark left by an earlier test that used the same trigger name.
		FIRED.remove("plan");
		scheduler.start();
		awaitFired("plan");
		// standby stops firing without shutting down, so the next fire time holds still while the
		// trigger is rebound.
		scheduler.standby();
		Date next = triggerQueryService.getTrigger("plan", GROUP).getNextFireTime();
		// The three-argument addTrigger takes no plan and moves the existing trigger to jobB.
		triggerService.addTrigger("jobB", "plan", GROUP);
		Trigger trigger = triggerQueryService.getTrigger("plan", GROUP);
		assertEquals(JobKey.jobKey("jobB", GROUP), trigger.getJobKey());
		assertEquals("* * * * * ?", schedule(trigger));
		// Rebinding must not move the trigger back in time; its next fire time stays at or after
		// the one read before.
		assertFalse(trigger.getNextFireTime().before(next));
		// jobA is left with no triggers, so the trigger was moved rather than copied.
		assertTrue(scheduler.getTriggersOfJob(JobKey.jobKey("jobA", GROUP)).isEmpty());
	}

	@Test
	void delTriggerRemovesPlan() throws Exception {
		triggerService.addTrigger("jobA", "plan", plan(3, "8:05", null), GROUP);
		triggerService.delTrigger("plan", GROUP);
		assertNull(triggerQueryService.getTrigger("plan", GROUP));
		assertFalse(triggerQueryService.isTriggerExists("plan", GROUP));
	}

	@Test
	void runAndStopFollowTriggerState() throws Exception {
		triggerService.addTrigger("jobA", "plan", plan(6, "0 0 12 * * ?", null), GROUP);
		// run and stop both return true for an existing trigger whatever its current state.
		assertTrue(triggerService.run("plan", GROUP));
		assertTrue(triggerService.stop("plan", GROUP));
		assertEquals(Trigger.TriggerState.PAUSED, scheduler.getTriggerState(triggerQueryService.getTrigger("plan", GROUP).getKey()));
		// Pausing an already paused trigger still returns true.
		assertTrue(triggerService.stop("plan", GROUP));
		assertTrue(triggerService.run("plan", GROUP));
		assertEquals(Trigger.TriggerState.NORMAL, scheduler.getTriggerState(triggerQueryService.getTrigger("plan", GROUP).getKey()));
		// An unknown trigger name gives false instead of an exception.
		assertFalse(triggerService.run("missing", GROUP));
		assertFalse(triggerService.stop("missing", GROUP));
	}

	@Test
	void planFiresJobOnceSchedulerRuns() throws Exception {
		// Started first, so the one-time trigger can fire as soon as its start time arrives.
		scheduler.start();
		// Two seconds ahead; for example now 12:00:00.400 gives 12:00:02.400, which the plan text
		// truncates to 12:00:02.
		Date at = new Date(System.currentTimeMillis() + 2000);
		triggerService.addTrigger("jobA", "once", plan(1, DateFormatUtil.format(at), null), GROUP);
		awaitFired("once");
		// The one-second allowance covers the milliseconds lost when the start time was formatted
		// to whole seconds.
		assertTrue(System.currentTimeMillis() >= at.getTime() - 1000);
	}

	/**
	 * Polls every 100 ms for at most 300 rounds, about 30 seconds, then fails if the trigger never
	 * fired.
	 */
	static void awaitFired(String trigger) throws InterruptedException {
		for (int i = 0; i < 300 && !FIRED.contains(trigger); i++) {
			Thread.sleep(100);
		}
		assertTrue(FIRED.contains(trigger));
	}

	/**
	 * Concatenates plan JSON with no escaping, so timeInterval and jobDataMap must already be
	 * valid JSON string content; plan(2, "30", null) gives {"type":2,"timeInterval":"30"}.
	 */
	static String plan(int type, String timeInterval, String jobDataMap) {
		return "{\"type\":" + type + ",\"timeInterval\":\"" + timeInterval + "\""
				+ (jobDataMap == null ? "" : ",\"jobDataMap\":\"" + jobDataMap + "\"") + "}";
	}

	/**
	 * Cron triggers give their expression, calendar-interval triggers give interval and unit such
	 * as 30 MINUTE, and any other trigger gives its start time as yyyy-MM-dd HH:mm:ss.
	 */
	static String schedule(Trigger trigger) {
		if (trigger instanceof CronTrigger) {
			return ((CronTrigger) trigger).getCronExpression();
		}
		if (trigger instanceof CalendarIntervalTrigger) {
			return ((CalendarIntervalTrigger) trigger).getRepeatInterval() + " " + ((CalendarIntervalTrigger) trigger).getRepeatIntervalUnit();
		}
		return DateFormatUtil.format(trigger.getStartTime());
	}
}
