/*
 * An ORMLite row of the kuke_user table that caches a chat contact's nick name and avatar, keyed
 * in practice by their chat user name.
 */
package com.obrira.kuke.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 本地缓存的聊天联系人 (kuke_user table): chat user name with nick and avatar.
 */
@DatabaseTable(tableName = "kuke_user")
public class KukeUser implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Generated on insert; setId lets code point an instance at an existing row.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Stored as a string although it holds a customer id, so a lookup must compare it as text.
	 */
	@DatabaseField
	private String userName; // 聊天用户名（客户id）
	@DatabaseField
	private String nickName; // 昵称
	@DatabaseField
	private String avatar; // 头像

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads back.
	 */
	public KukeUser() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
