package com.obrira.kuke.entity.meta;

public enum ServiceTimeType {
	/**
	 * Declaration order fixes ordinals from NO_SERVICE_TIME 0 to FINISH_SERVICE_TIME 3.
	 */
	NO_SERVICE_TIME ,//无服务计时
	START_SERVICE_TIME ,//开始服务计时
	PAUSE_SERVICE_TIME,//暂停服务计时
	FINISH_SERVICE_TIME //完成服务计时
}
