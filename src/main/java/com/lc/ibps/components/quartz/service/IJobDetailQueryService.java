package com.lc.ibps.components.quartz.service;

/**
 * 任务查询服务
 */
public interface IJobDetailQueryService {
}
