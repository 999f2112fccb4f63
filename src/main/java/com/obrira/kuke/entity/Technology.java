/*
 * Serializable technology entry, shown by its name, with a checked flag and a tally that exist
 * only on the client.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 技术. checked and count are client-side UI state.
 */
public class Technology implements Serializable {

	private static final long serialVersionUID = 1L;
	private int techId; // 技术id
	private String techName; // 名称
	private boolean checked; // 是否选中（客户端）
	private int count; // 计数（客户端）

	public Technology() {
	}

	public Technology(int techId) {
		this.techId = techId;
	}

	/**
	 * Only adds one; there is no reset, so the tally counts up from zero for each new object.
	 */
	public void increaseCount() {
		count++;
	}

	@Override
	public String toString() {
		return techName;
	}

	public int getTechId() {
		return techId;
	}
	public String getTechName() {
		return techName;
	}
	public boolean isChecked() {
		return checked;
	}
	/**
	 * The only mutator for UI state apart from increaseCount; the id and name have no setters.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public int getCount() {
		return count;
	}
}
