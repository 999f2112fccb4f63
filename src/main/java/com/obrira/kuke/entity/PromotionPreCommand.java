/*
 * ORMLite-mapped row of table promotion_pre_command. It ties a promotion id to a command name, a
 * web command name and a remark. Each annotated field becomes a column, and the no-argument
 * constructor lets ORMLite create rows when reading.
 */
package com.obrira.kuke.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "promotion_pre_command")
public class PromotionPreCommand implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * generatedId makes the database assign the id on insert, so a new object keeps 0 until it is
	 * stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int promotionId;
	@DatabaseField
	private String commandName;//代号
	@DatabaseField
	private String webCommandName;
	@DatabaseField
	private String remark;

	public PromotionPreCommand() {}
	
	/**
	 * Sets only promotionId; the name, web name and remark stay null.
	 */
	public PromotionPreCommand(int promotionId) {
		super();
		this.promotionId = promotionId;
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
	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}
	public String getCommandName() {
		return commandName;
	}
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}
	public String getWebCommandName() {
		return webCommandName;
	}
	public void setWebCommandName(String webCommandName) {
		this.webCommandName = webCommandName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
