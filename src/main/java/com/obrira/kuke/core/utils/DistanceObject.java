/*
 * A located item that exposes its longitude, latitude and distance to another item of type T.
 */
package com.obrira.kuke.core.utils;

/**
 * 距离对象
 */
public interface DistanceObject<T> {

	public double getDistaceFrom(T o);

	public double getLng();

	public double getLat();
}
