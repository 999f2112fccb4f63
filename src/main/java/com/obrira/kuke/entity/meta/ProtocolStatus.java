/*
 * Two-valued protocol state, with no further stages defined.
 */
package com.obrira.kuke.entity.meta;

//协议状态：使用中、闲置；
public enum ProtocolStatus {
	INUSE,IDEL
}
