/*
 * Describes one service type by id and name, and carries a count that only the client raises, one
 * step at a time through increaseCount.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 服务类型. serviceId 0 stands for "不限"; count is a client-side tally.
 */
public class ServiceType implements Serializable {

	private static final long serialVersionUID = 1L;
	private int serviceId; // 服务类型id
	private String serviceName; // 名称
	private int count; // 计数（客户端）

	public ServiceType() {
	}

	public ServiceType(int serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * Only ever adds one; nothing here resets or sets the count, so each new object starts at
	 * zero.
	 */
	public void increaseCount() {
		count++;
	}

	@Override
	public String toString() {
		// Gives the bare name wherever the object is turned into text, and null until
		// setServiceName is called.
		return serviceName;
	}

	public int getServiceId() {
		return serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public int getCount() {
		return count;
	}
}
