/*
 * Creates, rebinds, removes, resumes and pauses Quartz triggers on the scheduler inherited from
 * AbstractService, calling verify() before each public operation. A new trigger's schedule comes
 * from a JSON plan: setTrigBuilder turns it into a PlanObject whose numeric type picks a one-off,
 * interval, daily, weekly, monthly or raw cron schedule plus a readable description, and
 * setJobDataMap attaches optional data to the trigger. run and stop return true when the trigger
 * is left NORMAL or PAUSED respectively, and false for any other state.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.components.quartz.model.PlanObject;
import com.lc.ibps.components.quartz.service.AbstractService;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobDataMap;
import org.quartz.ScheduleBuilder;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * 触发器执行计划操作的实现服务类
 */
public class TriggerServiceImpl extends AbstractService implements
		ITriggerService {

	/**
	 * Injected by configuration; used to check for existing triggers and to load a trigger before
	 * rebinding it.
	 */
	private ITriggerQueryService triggerQueryService;

	/**
	 * Maps the day abbreviations of weekly plans to Chinese day names for trigger descriptions;
	 * filled once in the static block and only read afterwards.
	 */
	private static HashMap<String, String> mapWeek = new HashMap<String, String>();

	static {
		mapWeek.put("MON", "星期一");
		mapWeek.put("TUE", "星期二");
		mapWeek.put("WED", "星期三");
		mapWeek.put("THU", "星期四");
		mapWeek.put("FRI", "星期五");
		mapWeek.put("SAT", "星期六");
		mapWeek.put("SUN", "星期日");
	}

	public void setTriggerQueryService(ITriggerQueryService triggerQueryService) {
		this.triggerQueryService = triggerQueryService;
	}

	/**
	 * 添加定时执行计划
	 * @param jobName
	 * @param triggerName
	 * @param planJson
	 * @param schedGroup
	 * @throws org.quartz.SchedulerException
	 */
	public void addTrigger(String jobName,String triggerName,String planJson, String schedGroup) throws SchedulerException, ParseException {
		super.verify();
		// A name already used in the group is rejected up front with SchedulerException instead of
		// being scheduled over.
		boolean isTriggerExist = triggerQueryService.isTriggerExists(triggerName, schedGroup);
		if (isTriggerExist) {
			throw new SchedulerException("定时计划已存在!");
		}
		TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger();
		tb.withIdentity(triggerName, schedGroup);
		setTrigBuilder(planJson, tb);
		// forJob only records the job key; scheduleJob(trig) then needs a job already stored as
		// jobName in schedGroup.
		tb.forJob(jobName, schedGroup);
		Trigger trig = tb.build();
		scheduler.scheduleJob(trig);
	}
	
	public void addTrigger(String jobName, String triggerName, String schedGroup) throws SchedulerException, ParseException {
		super.verify();
		// Rebinds an existing trigger to jobName in the same group: the rebound trigger, with its
		// schedule, replaces the stored one and starts at its next fire time, so fire times before
		// it are not fired again. If getTrigger returns null, the next line throws a
		// NullPointerException.
		Trigger trig = triggerQueryService.getTrigger(triggerName, schedGroup);
		trig = trig.getTriggerBuilder().forJob(jobName,schedGroup).startAt(trig.getNextFireTime()).build();
		// The job detail is stored again with replace set to true, so the call succeeds even
		// though the job already exists.
		scheduler.scheduleJob(scheduler.getJobDetail(trig.getJobKey()), Collections.singleton(trig), true);
	}

	/**
	 * 删除定时执行计划
	 * 
	 * @param triggerName
	 * @param schedGroup
	 * @throws org.quartz.SchedulerException
	 */
	public  void delTrigger(String triggerName, String schedGroup)
			throws SchedulerException {
		super.verify();
		// unscheduleJob's boolean result is ignored, so deleting a trigger that does not exist
		// returns without error.
		final TriggerKey key=new TriggerKey(triggerName,schedGroup);
		scheduler.unscheduleJob(key);
	}
	
	/**
	 * 启动执行计划
	 * @param triggerName
	 * @param schedGroup
	 * @throws SchedulerException
	 */
	@Override
	public boolean run(String triggerName, String schedGroup) throws SchedulerException {
		super.verify();
		final TriggerKey key=new TriggerKey(triggerName,schedGroup);
		// getTriggerState gives NONE for an unknown key; NONE, COMPLETE, ERROR and BLOCKED all
		// make run return false without touching the trigger.
		final Trigger.TriggerState state=scheduler.getTriggerState(key);
		if (state == Trigger.TriggerState.PAUSED) 
		{
			scheduler.resumeTrigger(key);
			return true;
		}
		else if(state==Trigger.TriggerState.NORMAL)
		{
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 停用执行计划
	 * @param triggerName
	 * @param schedGroup
	 * @throws SchedulerException
	 */
	@Override
	public boolean stop(String triggerName, String schedGroup) throws SchedulerException {
		super.verify();
		final TriggerKey key=new TriggerKey(triggerName,schedGroup);
		final Trigger.TriggerState state=scheduler.getTriggerState(key);
		
		// Mirrors run: PAUSED already meets the goal, NORMAL is paused, and any other state,
		// including an unknown key, returns false.
		if(state==Trigger.TriggerState.PAUSED){
			return true;
		}
		else if (state == Trigger.TriggerState.NORMAL) 
		{
			scheduler.pauseTrigger(key);
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * 设置执行计划生成的trigger
	 * @param planJson
	 * @param tb
	 * @throws ParseException
	 */
	private void setTrigBuilder(String planJson,TriggerBuilder<Trigger> tb) throws ParseException {
		// The plan text is parsed by Jackson into a map and converted by json-lib into a
		// PlanObject; only type, timeInterval and jobDataMap are read from it.
		JSONObject jsonObject = JSONObject.fromObject(JacksonUtil.toMap(planJson));
		PlanObject planObject = (PlanObject) JSONObject
				.toBean(jsonObject, PlanObject.class);
		setJobDataMap(planObject,tb);
		int type = planObject.getType();
		String value =planObject.getTimeInterval();
		ScheduleBuilder<?> sb=null;
		// A type outside 1 to 6 sets neither start time nor schedule, so TriggerBuilder's defaults
		// give a trigger that fires once, immediately.
		switch (type) {
		case 1:
			// No schedule builder is set here, so the trigger uses Quartz's default single firing
			// at the parsed start date.
			Date date=DateFormatUtil.parseDateTime(value);
		    tb.startAt(date).withDescription(StringUtil.build("执行一次,执行时间:", DateFormatUtil.format(date)));
			break;
		case 2:
			int minute = Integer.parseInt(value);
			// Calendar interval in minutes, e.g. timeInterval "30" fires every 30 minutes starting
			// now.
			sb = CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInMinutes(minute);
			tb.startNow().withSchedule(sb).withDescription(StringUtil.build("每:", minute, "分钟执行!"));
			break;
		case 3:
			// timeInterval is "HH:mm", e.g. "08:30" gives dailyAtHourAndMinute(8, 30).
			String[] aryTime = value.split(":");
			int hour = Integer.parseInt(aryTime[0]);
			int m = Integer.parseInt(aryTime[1]);
			sb = CronScheduleBuilder.dailyAtHourAndMinute(hour, m);
			tb.startNow().withSchedule(sb).withDescription(StringUtil.build("每天：", hour, ":", m, "执行!"));
			break;
		case 4:
			String[] aryExpression = value.split("[|]");
			String week = aryExpression[0];
			String[] aryTime1 = aryExpression[1].split(":");
			String h1 = aryTime1[0];
			String m1 = aryTime1[1];
			// timeInterval is "days|HH:mm"; "MON,WED|09:15" builds the cron "0 15 09 ? * MON,WED".
			String cronExperssion = StringUtil.build("0 ",m1," ",h1, " ? * ", week);
			sb = CronScheduleBuilder.cronSchedule(cronExperssion);
			tb.startNow().withSchedule(sb).withDescription(StringUtil.build("每周：", getWeek(week), ",", h1, ":", m1, "执行!"));
			break;
		case 5:
			String[] aryExpression5 = value.split("[|]");
			String day = aryExpression5[0];
			String[] aryTime2 = aryExpression5[1].split(":");
			String h2 = aryTime2[0];
			String m2 = aryTime2[1];
			
			// timeInterval is "day-of-month|HH:mm"; "15|06:00" builds the cron "0 00 06 15 * ?".
			String cronExperssion1 = StringUtil.build("0 ", m2, " ", h2, " ", day ," * ?");
			sb = CronScheduleBuilder.cronSchedule(cronExperssion1);
			tb.startNow().withSchedule(sb).withDescription(StringUtil.build("每月:", getDay(day), ",", h2, ":", m2, "执行!"));
			break;
		case 6:
			sb = CronScheduleBuilder.cronSchedule(value);
			tb.startNow().withSchedule(sb);
			tb.withDescription(StringUtil.build("CronTrigger表达式:", value));
			break;
		}
	}
	
	/**
	 * 设置JobDataMap
	 * @param planObject
	 * @param tb
	 */
	private void setJobDataMap(PlanObject planObject,TriggerBuilder<Trigger> tb){
		// Returns without data when the plan has no jobDataMap text; otherwise that JSON text
		// becomes a map copied onto the trigger, not onto the job.
		if(BeanUtils.isEmpty(planObject.getJobDataMap()))return;
		String jobDataMapString = planObject.getJobDataMap();
		if(StringUtil.isBlank(jobDataMapString))return;
		Map<String,Object> jobDataMap=JacksonUtil.toMap(jobDataMapString);
		JobDataMap map =new JobDataMap();
		map.putAll(jobDataMap);
		tb.usingJobData(map);
	}
	
	/**
	 * Joins the names for comma-separated abbreviations, e.g. "MON,FRI" gives "星期一,星期五".
	 */
	private String getWeek(String week) {
		String[] aryWeek = week.split(",");
		int len = aryWeek.length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			if (i < len - 1) {
				builder.append(mapWeek.get(aryWeek[i])).append(",");
			} else {
				builder.append(mapWeek.get(aryWeek[i]));
			}
		}
		return builder.toString();
	}

	/**
	 * Each comma-separated day gets the suffix 日 and L becomes 最后一天, e.g. "1,L" gives "1日,最后一天".
	 */
	private String getDay(String day) {
		String[] aryDay = day.split(",");
		int len = aryDay.length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			String tmp = aryDay[i];
			tmp= tmp.equals("L") ? "最后一天" : StringUtil.build(tmp, "日");
			
			if (i < len - 1) {
				builder.append(tmp).append(",");
			} else {
				builder.append(tmp);
			}
		}
		return builder.toString();

	}
}
