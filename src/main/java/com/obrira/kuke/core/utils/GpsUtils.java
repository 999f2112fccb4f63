package com.obrira.kuke.core.utils;

/**
 * GPS坐标工具类
 *
 */
public final class GpsUtils {

	private GpsUtils() {

	}

	/**
	 * 地球半径（米）
	 */
	public static final double EARTH_RADIUS = 6378137.0;

	/**
	 * GPS坐标点算距离（米）
	 * 
	 * @param lat_a
	 *            出发地纬度
	 * @param lng_a
	 *            出发地经度
	 * @param lat_b
	 *            目的地纬度
	 * @param lng_b
	 *            目的地经度
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {

		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);

		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;

		// Haversine formula on a sphere of EARTH_RADIUS. s is the central angle in radians until
		// it is scaled below.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));

		s = s * EARTH_RADIUS;
		// Rounds to four decimals (0.1 mm), e.g. 123.456789 becomes 123.4568.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * GPS坐标点算方位角（度）
	 * 
	 * @param lat_a
	 *            出发地纬度
	 * @param lng_a
	 *            出发地经度
	 * @param lat_b
	 *            目的地纬度
	 * @param lng_b
	 *            目的地经度
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLng1 = (lng_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double radLng2 = (lng_b * Math.PI / 180.0);

		double d = Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2)
				* Math.cos(radLng2 - radLng1);
		// d is now the cosine of the bearing times the sine of the angular distance between the two points.
		d = Math.atan2(Math.cos(radLat2) * Math.sin(radLng2 - radLng1), d);
		// atan2 gives the whole range -180..180 degrees (0 north, 90 east, 180 south), and 0 for one same point.
		d = d * 180 / Math.PI;

		return d;
	}
}
