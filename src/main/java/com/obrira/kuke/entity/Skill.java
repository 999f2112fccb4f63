/*
 * Serializable bean for one expert's skill, linking a service type, a technology, the owning
 * customer, attachments and an enable state to an hourly price. Its label comes from toString,
 * which reads the service type and technology, so both must be set before the object is shown.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.SkillStatus;
import com.obrira.kuke.vo.FileInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 专家技能: a service type and technology offered at an hourly price.
 */
public class Skill implements Serializable {

	private static final long serialVersionUID = 1L;
	private int skillId; // 技能id
	/**
	 * Whole yuan per hour, so 120 means 120 yuan for each hour of service.
	 */
	private int price; // 单价（元/小时）
	private String remark; // 说明
	private ServiceType serviceType; // 服务类型
	private Technology technology; // 技术
	private Customer customer; // 专家
	/**
	 * Stays null until setFileInfos is called; readers must allow for that.
	 */
	private List<FileInfo> fileInfos; // 附件
	private SkillStatus skillStatus; // 状态

	public Skill() {
	}

	/**
	 * Builds a reference that carries only the id: price is 0 and every object field is null.
	 */
	public Skill(int skillId) {
		this.skillId = skillId;
	}

	/**
	 * Spinner label, e.g. "开发-Java".
	 */
	@Override
	public String toString() {
		// Throws NullPointerException when serviceType or technology is null, so both must be set
		// before this is called.
		return serviceType.getServiceName() + "-" + technology.getTechName();
	}

	public int getSkillId() {
		return skillId;
	}
	public void setSkillId(int skillId) {
		this.skillId = skillId;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public ServiceType getServiceType() {
		return serviceType;
	}
	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
	public Technology getTechnology() {
		return technology;
	}
	public void setTechnology(Technology technology) {
		this.technology = technology;
	}
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}
	public void setFileInfos(List<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}
	public SkillStatus getSkillStatus() {
		return skillStatus;
	}

	public void setSkillStatus(SkillStatus skillStatus) {
		this.skillStatus = skillStatus;
	}
}
