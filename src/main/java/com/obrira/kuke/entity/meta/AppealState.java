/*
 * Stages an appeal passes through, from appealing and reporting to adjudicating and finished.
 */
package com.obrira.kuke.entity.meta;

public enum AppealState {
	APPEALLING, CUSTOMER_REPORTING, EXPECTER_REPORTING, ADJUDICATING, APPEAL_FINISH
}
