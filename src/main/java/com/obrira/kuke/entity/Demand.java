/*
 * Serializable demand that a customer posts with a service type, technology, content, attachments
 * and a position. It implements DistanceObject, so demands can be compared by the distance between
 * their positions. demandId, status, createTime, acceptAmount and fileInfos have getters only,
 * while the publisher, type, technology, content and position can be set before posting.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.core.utils.DistanceObject;
import com.obrira.kuke.core.utils.GpsUtils;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.vo.FileInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 需求, posted by a customer at a position for experts to accept.
 */
public class Demand implements Serializable, DistanceObject<Demand> {

	/**
	 * The fields are exposed through setters only; this class reads none of them.
	 */
	private static final long serialVersionUID = 1L;
	private int demandId; // 需求id
	private Customer customer; // 发布人
	private ServiceType serviceType; // 服务类型
	private Technology technology; // 技术
	private String demandContent; // 需求内容
	private DemandStatus status; // 状态
	private Date createTime; // 发布时间
	/**
	 * The number of experts that have accepted this demand so far.
	 */
	private int acceptAmount; // 接单专家数
	/**
	 * This may be null when no attachments were received.
	 */
	private List<FileInfo> fileInfos; // 附件
	private double lat; // 纬度
	private double lng; // 经度

	/**
	 * Distance in metres between the two positions.
	 */
	@Override
	public double getDistaceFrom(Demand o) {
		// Uses only the two positions; an unset position stays at 0,0, and o must not be null.
		return GpsUtils.gps2m(lat, lng, o.getLat(), o.getLng());
	}

	public int getDemandId() {
		return demandId;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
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
	public String getDemandContent() {
		return demandContent;
	}
	public void setDemandContent(String demandContent) {
		this.demandContent = demandContent;
	}
	public DemandStatus getStatus() {
		return status;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public int getAcceptAmount() {
		return acceptAmount;
	}
	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
}
