/*
 * Job-side service that holds the shared scheduler plus the job query, trigger query and trigger
 * services. Each is injected through its own setter rather than a constructor, so the object can
 * be built first and wired afterwards by whoever creates it.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.AbstractService;
import com.lc.ibps.components.quartz.service.IJobDetailQueryService;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;

/**
 * 任务操作服务的实现类
 */
public class JobDetailServiceImpl extends AbstractService {

	private IJobDetailQueryService jobDetailQueryService;
	private ITriggerQueryService triggerQueryService;
	private ITriggerService triggerService;

	public void setJobDetailQueryService(IJobDetailQueryService jobDetailQueryService) {
		this.jobDetailQueryService = jobDetailQueryService;
	}

	public void setTriggerQueryService(ITriggerQueryService triggerQueryService) {
		this.triggerQueryService = triggerQueryService;
	}

	public void setTriggerService(ITriggerService triggerService) {
		this.triggerService = triggerService;
	}
}
