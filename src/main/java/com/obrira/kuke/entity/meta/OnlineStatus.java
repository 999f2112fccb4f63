/*
 * User presence states: offline, online, hidden or leave.
 */
package com.obrira.kuke.entity.meta;

public enum OnlineStatus {
	OFFLINE, ONLINE, HIDDEN, LEAVE
}
