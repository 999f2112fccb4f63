/*
 * Serializable promotion that is also cached as a row of the promotion table, with an image, page
 * address, status, validity dates and a local readed flag. The row id is local, while promotionId
 * is the server's id and the only field that equals and hashCode look at, so a server copy matches
 * its cached row. Only id and readed can be set here.
 */
package com.obrira.kuke.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obrira.kuke.entity.meta.PromotionStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * 促销活动, also cached in the promotion table. id is the local row id, promotionId the
 * server id; equality is by promotionId.
 */
@DatabaseTable(tableName = "promotion")
public class Promotion implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The local row id, generated on insert; setId lets a fetched copy take over an existing row.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int promotionId; // 活动id
	@DatabaseField
	private String title; // 标题
	@DatabaseField
	private String description; // 描述
	@DatabaseField
	private String imageUrl; // 图片
	@DatabaseField
	private String promotionUrl; // 活动页面
	@DatabaseField
	private PromotionStatus status; // 状态
	@DatabaseField
	private Date validityBeginDate; // 开始日期
	@DatabaseField
	private Date validityEndTime; // 结束日期
	@DatabaseField
	private Date createTime; // 创建时间
	/**
	 * Read state is kept only locally and has a setter so it can be marked after viewing.
	 */
	@DatabaseField
	private boolean readed; // 是否已读

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads back.
	 */
	public Promotion() {
	}

	@Override
	public boolean equals(Object o) {
		// Compares promotionId only, ignoring id and all content. instanceof also makes null
		// unequal.
		return o instanceof Promotion && ((Promotion) o).promotionId == promotionId;
	}

	@Override
	public int hashCode() {
		// The hash is promotionId itself, which matches equals, so hashed collections treat server
		// and cached copies as one entry.
		return promotionId;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPromotionId() {
		return promotionId;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getPromotionUrl() {
		return promotionUrl;
	}
	public PromotionStatus getStatus() {
		return status;
	}
	public Date getValidityBeginDate() {
		return validityBeginDate;
	}
	public Date getValidityEndTime() {
		return validityEndTime;
	}
	public boolean isReaded() {
		return readed;
	}
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
