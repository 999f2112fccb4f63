package com.obrira.kuke.utils;

import com.obrira.kuke.core.utils.GpsUtils;

/**
 * 位置工具
 */
public class LocationUtil {

    /**
     * Distance in metres between two points, each given longitude first.
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        return GpsUtils.gps2m(lat1, lng1, lat2, lng2);
    }
}
