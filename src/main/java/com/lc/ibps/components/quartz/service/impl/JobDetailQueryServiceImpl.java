package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.AbstractService;
import com.lc.ibps.components.quartz.service.IJobDetailQueryService;

/**
 * 任务查询服务的实现类
 */
public class JobDetailQueryServiceImpl extends AbstractService implements
		IJobDetailQueryService {
}
