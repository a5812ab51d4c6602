/*
 * Looks up triggers by name within a scheduler group, either testing whether one exists or
 * fetching the trigger itself.
 */
package com.lc.ibps.components.quartz.service;

import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * 触发器查询服务
 */
public interface ITriggerQueryService {

	boolean isTriggerExists(String triggerName, String schedGroup) throws SchedulerException;

	Trigger getTrigger(String triggerName, String schedGroup) throws SchedulerException;
}
