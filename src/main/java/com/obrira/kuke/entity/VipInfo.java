/*
 * Holds one expert's profile as a mutable serializable bean: identity and name, a summary with its
 * image, a group of introduction texts with their own id, tags and tag ids, service details such
 * as position, work years, price and response time, and a praise count with a praised flag. Every
 * field is read and written only through plain getters and setters that store the value as given,
 * with no validation or copying.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

public class VipInfo implements Serializable{
	
	/**
	 * Set by the one-argument constructor; the no-arg constructor leaves it at 0, like every other
	 * int field, while strings stay null and praised stays false.
	 */
	private int vipExpertId;
	
	private String vipName;
	
	private String vipSummary;
	
	private String vipSummaryImage;
	
	private String vipIntroduction;
	
	private String vipTags;
	
	/**
	 * A separate id for the introduction fields below; nothing here ties it to vipExpertId.
	 */
	private int vipIntroductionId;
	
	private String vipIntroductionImage;
	
	private String vipIntroductionIndustry;
	
	private String vipIntroductionTechnology;
	
	private String vipIntroductionProjects;
	
	private String vipIntroductionContent;
	
	private String vipIntroductionAbout;
	
	/**
	 * Kept as its own string beside vipTags; no format, and no match between the two, is enforced
	 * here.
	 */
	private String vipTagsIds;
	
	private String customServiceName;
	
	private String position;
	
	/**
	 * Work years, price and response time are stored as text, so callers must parse them
	 * themselves before comparing or computing.
	 */
	private String workYear;
	
	private String servicePrice;
	
	private String responseTime;
	
	private String address;
	
	/**
	 * 用户点赞的数量
	 */
	private int praiseNum;
	
	/**
	 * Set independently of praiseNum; nothing here changes the count when this flag flips.
	 */
	private boolean praised;
	
	public VipInfo() {}
	
	/**
	 * Builds a profile with only the expert id filled in.
	 */
	public VipInfo(int vipExpertId) {
		super();
		this.vipExpertId = vipExpertId;
	}

	public int getVipExpertId() {
		return vipExpertId;
	}

	public void setVipExpertId(int vipExpertId) {
		this.vipExpertId = vipExpertId;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getVipSummary() {
		return vipSummary;
	}

	public void setVipSummary(String vipSummary) {
		this.vipSummary = vipSummary;
	}

	public String getVipSummaryImage() {
		return vipSummaryImage;
	}

	public void setVipSummaryImage(String vipSummaryImage) {
		this.vipSummaryImage = vipSummaryImage;
	}

	public String getVipIntroduction() {
		return vipIntroduction;
	}

	public void setVipIntroduction(String vipIntroduction) {
		this.vipIntroduction = vipIntroduction;
	}

	public String getVipTags() {
		return vipTags;
	}

	public void setVipTags(String vipTags) {
		this.vipTags = vipTags;
	}

	public int getVipIntroductionId() {
		return vipIntroductionId;
	}

	public void setVipIntroductionId(int vipIntroductionId) {
		this.vipIntroductionId = vipIntroductionId;
	}

	public String getVipIntroductionImage() {
		return vipIntroductionImage;
	}

	public void setVipIntroductionImage(String vipIntroductionImage) {
		this.vipIntroductionImage = vipIntroductionImage;
	}

	public String getVipIntroductionIndustry() {
		return vipIntroductionIndustry;
	}

	public void setVipIntroductionIndustry(String vipIntroductionIndustry) {
		this.vipIntroductionIndustry = vipIntroductionIndustry;
	}

	public String getVipIntroductionTechnology() {
		return vipIntroductionTechnology;
	}

	public void setVipIntroductionTechnology(String vipIntroductionTechnology) {
		this.vipIntroductionTechnology = vipIntroductionTechnology;
	}

	public String getVipIntroductionProjects() {
		return vipIntroductionProjects;
	}

	public void setVipIntroductionProjects(String vipIntroductionProjects) {
		this.vipIntroductionProjects = vipIntroductionProjects;
	}

	public String getVipIntroductionContent() {
		return vipIntroductionContent;
	}

	public void setVipIntroductionContent(String vipIntroductionContent) {
		this.vipIntroductionContent = vipIntroductionContent;
	}

	public String getVipIntroductionAbout() {
		return vipIntroductionAbout;
	}

	public void setVipIntroductionAbout(String vipIntroductionAbout) {
		this.vipIntroductionAbout = vipIntroductionAbout;
	}
	
	public String getVipTagsIds() {
		return vipTagsIds;
	}

	public void setVipTagsIds(String vipTagsIds) {
		this.vipTagsIds = vipTagsIds;
	}

	public String getCustomServiceName() {
		return customServiceName;
	}

	public void setCustomServiceName(String customServiceName) {
		this.customServiceName = customServiceName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getWorkYear() {
		return workYear;
	}

	public void setWorkYear(String workYear) {
		this.workYear = workYear;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}
	
	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public int getPraiseNum() {
		return praiseNum;
	}

	/**
	 * Accepts any int, including negatives, with no bounds check.
	 */
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}
}
