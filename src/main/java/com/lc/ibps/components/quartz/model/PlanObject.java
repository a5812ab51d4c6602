package com.lc.ibps.components.quartz.model;

/**
 * 定时执行计划对象，由计划JSON填充
 */
public class PlanObject {

	/**
	 * 1 once, 2 every N minutes, 3 daily, 4 weekly, 5 monthly, 6 cron expression.
	 */
	private int type;
	/**
	 * Its form depends on type, for example "30" for type 2, "MON,FRI|09:30" for type 4 and
	 * "L|23:00" for type 5.
	 */
	private String timeInterval;
	/**
	 * The text of a JSON object whose entries become the trigger's JobDataMap.
	 */
	private String jobDataMap;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public String getJobDataMap() {
		return jobDataMap;
	}

	public void setJobDataMap(String jobDataMap) {
		this.jobDataMap = jobDataMap;
	}
}
