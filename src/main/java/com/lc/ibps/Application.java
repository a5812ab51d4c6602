/*
 * Boots the Spring Boot application from main, passing command-line arguments through so they can
 * override properties such as the data source type.
 */
package com.lc.ibps;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration;

/**
 * 后端启动类，扫描 com.lc.ibps 下的配置和组件。调度器只由 QuartzConfigure 创建。
 */
@SpringBootApplication(exclude = QuartzAutoConfiguration.class)
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
