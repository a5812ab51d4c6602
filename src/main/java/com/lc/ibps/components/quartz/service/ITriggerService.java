/*
 * Operations on plan triggers keyed by name and group: create one for a job from plan JSON, move
 * an existing one to another job, delete it, and resume or pause it.
 */
package com.lc.ibps.components.quartz.service;

import java.text.ParseException;

import org.quartz.SchedulerException;

/**
 * 触发器执行计划操作服务
 */
public interface ITriggerService {

	void addTrigger(String jobName, String triggerName, String planJson, String schedGroup) throws SchedulerException, ParseException;

	void addTrigger(String jobName, String triggerName, String schedGroup) throws SchedulerException, ParseException;

	void delTrigger(String triggerName, String schedGroup) throws SchedulerException;

	boolean run(String triggerName, String schedGroup) throws SchedulerException;

	boolean stop(String triggerName, String schedGroup) throws SchedulerException;
}
