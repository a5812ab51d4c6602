package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.AbstractService;

/**
 * 调度器服务的实现类
 */
public class SchedulerServiceImpl extends AbstractService {
}
