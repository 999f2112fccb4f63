/*
 * Demand lifecycle states, declared in order from waiting to be solved through to deleted.
 */
package com.obrira.kuke.entity.meta;

//待解决、进行中、已解决、已关闭、已删除
public enum DemandStatus {
	WAITINGSOLVE,SOLVING,SOLVED,CLOSED,DELETE
}
