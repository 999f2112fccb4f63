/*
 * Groups located objects around a running centroid. Each added object shifts the mean longitude
 * and latitude, and distances are then measured from that centroid.
 */
package com.obrira.kuke.core.utils;

import com.obrira.kuke.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 距离中心点，重心
 */
public class CenterMarker<T extends DistanceObject> implements DistanceObject<T>{

	double lng=0d;
	double lat=0d;
	List<T> list=null;
	CenterMarker(){
		list=new ArrayList<T>();
	}
	
	public void add(T o ){
		// The size is read before the list grows, so i counts only earlier points: lng 10 and then
		// 20 gives (10*1+20)/2 = 15.
		int i=list.size();
		lng=(lng*i+o.getLng())/(i+1);
		lat=(lat*i+o.getLat())/(i+1);
		list.add(o);
	}
	
	@Override
	public double getDistaceFrom(T o) {
		return LocationUtil.getDistance(lng, lat, o.getLng(), o.getLat());
	}

	@Override
	public double getLng() {
		return lng;
	}

	@Override
	public double getLat() {
		return lat;
	}

	public List<T> getList() {
		return list;
	}
	
	
}
