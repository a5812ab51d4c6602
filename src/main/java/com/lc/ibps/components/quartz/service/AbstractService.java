/*
 * Base for the quartz services: it holds the Scheduler injected through setScheduler, and verify
 * lets subclasses fail with SchedulerException before using it when none was set.
 */
package com.lc.ibps.components.quartz.service;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * 调度服务的基类，持有共用的Scheduler
 */
public abstract class AbstractService {

	protected Scheduler scheduler;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * 校验调度器已设置
	 * @throws SchedulerException
	 */
	protected void verify() throws SchedulerException {
		if (scheduler == null) {
			throw new SchedulerException("调度器未设置!");
		}
	}
}
