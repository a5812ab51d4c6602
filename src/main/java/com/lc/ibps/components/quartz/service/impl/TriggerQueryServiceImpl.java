/*
 * Answers trigger lookups against the inherited scheduler, building a TriggerKey from the name and
 * group on each call.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.AbstractService;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;

import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * 触发器查询服务的实现类
 */
public class TriggerQueryServiceImpl extends AbstractService implements
		ITriggerQueryService {

	@Override
	public boolean isTriggerExists(String triggerName, String schedGroup) throws SchedulerException {
		// Fails with SchedulerException when no scheduler has been set, instead of a
		// NullPointerException on the next line.
		super.verify();
		return scheduler.checkExists(new TriggerKey(triggerName, schedGroup));
	}

	/**
	 * 取得触发器，不存在时返回null
	 */
	@Override
	public Trigger getTrigger(String triggerName, String schedGroup) throws SchedulerException {
		super.verify();
		return scheduler.getTrigger(new TriggerKey(triggerName, schedGroup));
	}
}
