/*
 * Serializable link between a demand and the expert customer who accepted it, with the acceptance
 * time. It holds plain accessors only.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;
import java.util.Date;

public class DemandExpert implements  Serializable{

	
	private static final long serialVersionUID = 1L;
	private Demand demand;
	private Customer expert;
	/**
	 * Null until setAcceptTime is called.
	 */
	private Date acceptTime;
	
	public Demand getDemand() {
		return demand;
	}
	public void setDemand(Demand demand) {
		this.demand = demand;
	}
	public Customer getExpert() {
		return expert;
	}
	public void setExpert(Customer expert) {
		this.expert = expert;
	}
	public Date getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(Date acceptTime) {
		this.acceptTime = acceptTime;
	}
	
	
}
