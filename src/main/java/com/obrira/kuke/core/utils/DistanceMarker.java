/*
 * Clusters a list of located objects in one greedy pass. Each object joins the nearest
 * CenterMarker when that centroid is within the threshold, or else starts a new one. The
 * constructor runs init, so the clusters exist once the object is built, and they depend on the
 * order of the input list.
 */
package com.obrira.kuke.core.utils;

import java.util.ArrayList;
import java.util.List;

public class DistanceMarker<T extends DistanceObject> {

	private float distance = 0f;// 距离（米）
	private List<T> originList;
	private List<CenterMarker<T>> markers;

	public DistanceMarker(List<T> customerOrignList, float distance) {
		this.distance  = distance;
		this.originList = customerOrignList;
		markers = new ArrayList<CenterMarker<T>>();
		init();
	}

	public void init() {
		for (T o : originList) {
			CenterMarker<T> marker = findNearestMarker(o);
			// Null means no cluster exists yet. A distance exactly equal to the threshold still
			// joins the nearest cluster.
			if (marker == null || marker.getDistaceFrom(o) > this.distance) {
				CenterMarker<T> newMarker = new CenterMarker<T>();
				newMarker.add(o);
				markers.add(newMarker);
			}else{
				marker.add(o);
			}
		}
	}

	private CenterMarker<T> findNearestMarker(T o) {
		CenterMarker<T> result = null;
		if (markers.size() > 0) {
			double nearestDistance = Double.MAX_VALUE;

			for (CenterMarker<T> m : markers) {
				double markerDistance = m.getDistaceFrom(o);
				if (markerDistance < nearestDistance) {
					nearestDistance = markerDistance;
					result = m;
				}
			}
		}

		return result;
	}

	public List<CenterMarker<T>> getMarkers() {
		return markers;
	}

}
