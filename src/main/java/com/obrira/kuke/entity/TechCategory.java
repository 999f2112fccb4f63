/*
 * Serializable technology category whose name is its text form and which holds the list of
 * technologies under it.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 技术分类 and its technologies.
 */
public class TechCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	private int categoryId; // 分类id
	private String categoryName; // 名称
	/**
	 * Returned as held, not copied, so a caller that changes the list changes this category.
	 */
	private List<Technology> technologies; // 技术

	@Override
	public String toString() {
		// Null until a name has been filled in.
		return categoryName;
	}

	public int getCategoryId() {
		return categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public List<Technology> getTechnologies() {
		return technologies;
	}
}
