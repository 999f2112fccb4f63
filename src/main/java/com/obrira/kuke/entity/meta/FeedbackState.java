/*
 * Feedback progress, declared in order from submitted through traced to closed.
 */
package com.obrira.kuke.entity.meta;

public enum FeedbackState {
	FeedbackSubmited,InTrace,Closed
}
