/*
 * Keeps the Spring ApplicationContext in a static field when Spring hands it over, so static code
 * can look up beans by name and typed properties.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，供非Spring管理的对象（如Quartz创建的ConnectionProvider）取得Bean和配置
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * Set once by Spring; getBean and getProperty find it null until this bean has been
	 * initialised.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static Object getBean(String beanName) {
		return context.getBean(beanName);
	}

	/**
	 * Reads from the context's Environment and returns defaultValue when the key is unset.
	 */
	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return EnvUtil.getProperty(context.getEnvironment(), key, type, defaultValue);
	}
}
